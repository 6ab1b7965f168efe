/*
 * Carries four strings between Android components, set by the constructor or read from a Parcel,
 * and read back through getters. The constructor, the Parcel constructor and writeToParcel all use
 * the same sequence: _PlnId, _Date, _Remark, _Sno.
 */
package com.valrofen.az.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class TasksDetail implements Parcelable {

    String _PlnId;
    String _Date, _Remark, _Sno;

    public TasksDetail(String _PlnId, String _Date, String _Remark, String _Sno) {
        this._PlnId = _PlnId;
        this._Date = _Date;
        this._Remark = _Remark;
        this._Sno =_Sno;
    }

    /**
     * Reads positionally in the order writeToParcel writes; inserting a field in only one of the
     * two shifts every value after it.
     */
    protected TasksDetail(Parcel in) {
        _PlnId = in.readString();
        _Date = in.readString();
        _Remark = in.readString();
        _Sno =in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances and size arrays when
     * unparcelling.
     */
    public static final Creator<TasksDetail> CREATOR = new Creator<TasksDetail>() {
        @Override
        public TasksDetail createFromParcel(Parcel in) {
            return new TasksDetail(in);
        }

        @Override
        public TasksDetail[] newArray(int size) {
            return new TasksDetail[size];
        }
    };

    public String getPlnId() {
        return _PlnId;
    }

    public String getSno() {
        return _Sno;
    }

    public String getDate() {
        return _Date;
    }

    public String getRemark() {
        return _Remark;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must stay identical to the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_PlnId);
        parcel.writeString(_Date);
        parcel.writeString(_Remark);
        parcel.writeString(_Sno);
    }
}
