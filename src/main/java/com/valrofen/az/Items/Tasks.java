/*
 * Carries ten strings between Android components, set either by the positional constructor or by
 * reading a Parcel, and read back through getters. writeToParcel and the Parcel constructor share
 * one field sequence that starts with _PlnId. The constructor instead takes _PlnAr first, so the
 * two orders must not be confused when fields change.
 */
package com.valrofen.az.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class Tasks implements Parcelable {

    String _PlnAr;
    String _PlnId;
    String _PlnEn;
    String _AssignTo;
    String _FromDate;
    String _ToDate;
    String _Status;
    String _Remark;
    String _Client;
    String _SumCd;

    /**
     * _PlnAr is the first argument and _PlnId the second, the reverse of the Parcel sequence; all
     * ten arguments are strings, so swapping two still compiles.
     */
    public Tasks(String _PlnAr, String _PlnId, String _PlnEn, String _AssignTo, String _FromDate, String _ToDate, String _Status, String _Remark, String _Client, String _SumCd) {

        this._PlnAr = _PlnAr;
        this._PlnId = _PlnId;
        this._PlnEn = _PlnEn;
        this._AssignTo = _AssignTo;
        this._FromDate = _FromDate;
        this._ToDate = _ToDate;
        this._Status = _Status;
        this._Remark = _Remark;
        this._Client =_Client;
        this._SumCd = _SumCd;
    }

    /**
     * Reads _PlnId before _PlnAr to match writeToParcel. A Parcel has no field names, so any
     * change to this sequence must be made in writeToParcel too, or every later field shifts.
     */
    protected Tasks(Parcel in) {
        _PlnId = in.readString();
        _PlnAr = in.readString();
        _PlnEn = in.readString();
        _AssignTo = in.readString();
        _FromDate = in.readString();
        _ToDate = in.readString();
        _Status = in.readString();
        _Remark = in.readString();
        _Client = in.readString();
        _SumCd = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR; Android calls createFromParcel to rebuild a
     * Tasks and newArray to size typed arrays.
     */
    public static final Creator<Tasks> CREATOR = new Creator<Tasks>() {
        @Override
        public Tasks createFromParcel(Parcel in) {
            return new Tasks(in);
        }

        @Override
        public Tasks[] newArray(int size) {
            return new Tasks[size];
        }
    };

    public String getPlnId() {
        return _PlnId;
    }

    public String getPlnAr() {
        return _PlnAr;
    }

    public String getPlnEn() {
        return _PlnEn;
    }

    public String getAssignTo() {
        return _AssignTo;
    }

    public String getFromDate() {
        return _FromDate;
    }

    public String getToDate() {
        return _ToDate;
    }

    public String getStatus() {
        return _Status;
    }

    public String getRemark() {
        return _Remark;
    }

    public String get_Client() {
        return _Client;
    }

    public String get_SumCd() {
        return _SumCd;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence defines the Parcel layout read back by the Parcel constructor; the int
     * argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_PlnId);
        parcel.writeString(_PlnAr);
        parcel.writeString(_PlnEn);
        parcel.writeString(_AssignTo);
        parcel.writeString(_FromDate);
        parcel.writeString(_ToDate);
        parcel.writeString(_Status);
        parcel.writeString(_Remark);
        parcel.writeString(_Client);
        parcel.writeString(_SumCd);
    }
}
