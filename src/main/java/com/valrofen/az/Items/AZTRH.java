/*
 * Holds eighteen strings passed positionally to the constructor, each returned unchanged by its
 * own getter. The total is kept as text, unlike the double total in AZTRD.
 */
package com.valrofen.az.Items;

public class AZTRH {

    /**
     * _TR_NO/_TR_TY and _tr_no/_tr_ty are separate constructor arguments that the code never
     * links. getTr_no and getTr_ty return the upper-case pair, and getonlyTr_no and getonlyTr_ty
     * return the lower-case pair.
     */
    String _TR_NO;
    String _TR_TY;
    String _TR_DT;
    String _TOTAL;
    String _tr_no;
    String _tr_ty;
    String _Loc;
    String _AccNm;
    String _SumCd;
    String _AccNo;
    String _SumNm;
    String _Tr_Nm;
    String _Printed;
    String _RepCd;
    String _Trds;
    String _Rmrk;
    String _FromMobileNm;
    String _PURCHAS_NO;

    /**
     * The parameters _SumNM and _Tr_NM are spelled differently from the fields they fill, _SumNm
     * and _Tr_Nm. All eighteen arguments are strings, so a misordered call still compiles.
     */
    public AZTRH(String _TR_NO, String _TR_TY, String _TR_DT, String _TOTAL, String _tr_no, String _tr_ty, String _Loc,String _AccNm,String _SumCd,String _AccNo,String _SumNM,String _Tr_NM,String _Printed,String _RepCd,String _Trds,String _Rmrk,String _FromMobileNm,String _PURCHAS_NO) {

        this._TR_NO = _TR_NO;
        this._TR_TY = _TR_TY;
        this._TR_DT = _TR_DT;
        this._TOTAL = _TOTAL;
        this._tr_no = _tr_no;
        this._tr_ty = _tr_ty;
        this._Loc = _Loc;
        this._AccNm = _AccNm;
        this._SumCd = _SumCd;
        this._AccNo = _AccNo;
        this._SumNm = _SumNM;
        this._Tr_Nm = _Tr_NM;
        this._Printed = _Printed;
        this._RepCd = _RepCd;
        this._Trds = _Trds;
        this._Rmrk = _Rmrk;
        this._FromMobileNm = _FromMobileNm;
        this._PURCHAS_NO = _PURCHAS_NO;
    }

    public String getFromMobileNm() {
        return _FromMobileNm;
    }

    public String getTr_no() {
        return _TR_NO;
    }

    public String getTr_ty() {
        return _TR_TY;
    }

    public String getTr_dt() {
        return _TR_DT;
    }

    public String getTotal() {
        return _TOTAL;
    }

    /**
     * Returns the lower-case _tr_no argument, not the value from getTr_no.
     */
    public String getonlyTr_no() {
        return _tr_no;
    }

    public String getonlyTr_ty() {
        return _tr_ty;
    }

    public String getLoc() {
        return _Loc;
    }

    public String getAccNm() {
        return _AccNm;
    }

    public String getSumCd() {
        return _SumCd;
    }

    public String getAccNo() {
        return _AccNo;
    }

    public String getSumNm() {
        return _SumNm;
    }

    public String getTr_Nm() {
        return _Tr_Nm;
    }

    public String getPrinted() { return _Printed; }

    public String getTrds() {
        return _Trds;
    }

    public String getRepCd() {
        return _RepCd;
    }

    public String get_Rmrk() {
        return _Rmrk;
    }

    public String get_PURCHAS_NO() {
        return _PURCHAS_NO;
    }

}
