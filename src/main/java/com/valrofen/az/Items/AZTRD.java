/*
 * Carries a record of twenty-one strings and two doubles between Android components. Values come
 * either from the positional constructor or from a Parcel, and getters read them back. Parcel
 * transfer depends on writeToParcel writing every field in a fixed sequence, and on the Parcel
 * constructor, reached through CREATOR, reading them back in exactly that sequence. There are no
 * setters, but the fields are package-private.
 */
package com.valrofen.az.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class AZTRD implements Parcelable {

    String _itM_CD;
    String _MitM_CD;
    String _MitMNm;
    String _itMNm;
    String _LN_NO;
    String _qty;
    String _qty1;
    /**
     * Price and total are the only numeric fields; both quantities and the discount are held as
     * text, so any arithmetic on them needs parsing first.
     */
    double _prc;
    double _Total;
    String _Tr_ty;
    String _Tr_no;
    String _Csh_cd;
    String _Cst_cd;
    String _PrcDgree;
    String _Disc;
    String _RmrK1;
    String _CstNm;
    String _PrcDgreeNm;
    String _Printed;
    String _PkidName;
    String _Acc_no;
    String _PKID;
    String _EXPDT;

    /**
     * Arguments are positional, and their order differs from the field declarations: the two names
     * and _MitM_CD come before _itM_CD. Swapping two adjacent string arguments still compiles and
     * stores the values in the wrong fields.
     */
    public AZTRD(String _itMNm,String _MitMNm,String _MitM_CD, String _itM_CD, String _LN_NO, String _qty, String _qty1, double _prc, double _Total,
                 String _Tr_ty, String _Tr_no,String _Csh_cd,String _Cst_cd,String _PrcDgree,String _Disc,String _RmrK1,String _CstNm,String _PrcDgreeNm,String _Printed,String _PkidName,String _Acc_no,String _PKID,String _EXPDT) {

        this._itMNm = _itMNm;
        this._MitMNm = _MitMNm;
        this._MitM_CD = _MitM_CD;
        this._itM_CD = _itM_CD;
        this._LN_NO = _LN_NO;
        this._qty = _qty;
        this._qty1 = _qty1;
        this._prc = _prc;
        this._Total = _Total;
        this._Tr_ty = _Tr_ty;
        this._Tr_no = _Tr_no;
        this._Csh_cd = _Csh_cd;
        this._Cst_cd = _Cst_cd;
        this._PrcDgree = _PrcDgree;
        this._Disc = _Disc;
        this._RmrK1 = _RmrK1;
        this._CstNm = _CstNm;
        this._PrcDgreeNm = _PrcDgreeNm;
        this._Printed = _Printed;
        this._PkidName = _PkidName;
        this._Acc_no = _Acc_no;
        this._PKID = _PKID;
        this._EXPDT = _EXPDT;

    }



    /**
     * Reads fields in exactly the sequence writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a field must be done in both methods, or every
     * later value shifts into the wrong field.
     */
    protected AZTRD(Parcel in) {
        _itM_CD = in.readString();
        _MitM_CD = in.readString();
        _MitMNm = in.readString();
        _itMNm = in.readString();
        _LN_NO = in.readString();
        _qty = in.readString();
        _qty1 = in.readString();
        // The two doubles are read with readDouble to mirror writeDouble; reading them as strings
        // would misalign every field after them.
        _prc = in.readDouble();
        _Total = in.readDouble();
        _Tr_ty = in.readString();
        _Tr_no = in.readString();
        _Csh_cd = in.readString();
        _Cst_cd = in.readString();
        _PrcDgree = in.readString();
        _Disc = in.readString();
        _RmrK1 = in.readString();
        _CstNm = in.readString();
        _PrcDgreeNm = in.readString();
        _Printed = in.readString();
        _PkidName = in.readString();
        _Acc_no = in.readString();
        _PKID = in.readString();
        _EXPDT = in.readString();
    }

    /**
     * This write sequence defines the Parcel layout. It follows the field declaration order, not
     * the public constructor's parameter order, and flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_itM_CD);
        dest.writeString(_MitM_CD);
        dest.writeString(_MitMNm);
        dest.writeString(_itMNm);
        dest.writeString(_LN_NO);
        dest.writeString(_qty);
        dest.writeString(_qty1);
        dest.writeDouble(_prc);
        dest.writeDouble(_Total);
        dest.writeString(_Tr_ty);
        dest.writeString(_Tr_no);
        dest.writeString(_Csh_cd);
        dest.writeString(_Cst_cd);
        dest.writeString(_PrcDgree);
        dest.writeString(_Disc);
        dest.writeString(_RmrK1);
        dest.writeString(_CstNm);
        dest.writeString(_PrcDgreeNm);
        dest.writeString(_Printed);
        dest.writeString(_PkidName);
        dest.writeString(_Acc_no);
        dest.writeString(_PKID);
        dest.writeString(_EXPDT);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR. Android calls createFromParcel to rebuild an
     * instance and newArray to size typed arrays when unparcelling.
     */
    public static final Creator<AZTRD> CREATOR = new Creator<AZTRD>() {
        @Override
        public AZTRD createFromParcel(Parcel in) {
            return new AZTRD(in);
        }

        @Override
        public AZTRD[] newArray(int size) {
            // Returns an array of nulls, which the caller then fills.
            return new AZTRD[size];
        }
    };

    public String getItmCd() {
        return _itM_CD;
    }

    public String getMItmCd() {
        return _MitM_CD;
    }

    public String getMItmNm() {
        return _MitMNm;
    }

    public String getItmNm() {
        return _itMNm;
    }

    public String getLN_NO() {
        return _LN_NO;
    }

    public String getqty() {
        return _qty;
    }

    public String getqty1() {
        return _qty1;
    }

    public double getprc() {
        return _prc;
    }

    public double getTotal() {
        return _Total;
    }

    public String getTr_ty() {
        return _Tr_ty;
    }

    public String getTr_no() {
        return _Tr_no;
    }

    public String getCsh_cd() {
        return  _Csh_cd;
    }

    public String getCst_cd() {
        return  _Cst_cd;
    }

    public String getPrcDgree() {
        return _PrcDgree;
    }

    public String getDisc() {
        return _Disc;
    }

    public String getRmrK1() {
        return _RmrK1;
    }

    public String getPrcDgreeNm() {
        return _PrcDgreeNm;
    }

    public String getCstNm() {
        return _CstNm;
    }

    public String getPkidName() {
        return _PkidName;
    }

    public String getPrinted() { return _Printed; }

    public String get_Acc_no() {
        return _Acc_no;
    }

    public String get_PKID() { return _PKID; }

    public String get_Expdt() {
        return _EXPDT;
    }
}
