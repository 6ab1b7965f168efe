/*
 * Holds five strings for a photo entry, set once by the constructor with no setters.
 */
package com.valrofen.az.Items;

public class Photos {
    private String _Sno;
    private String _FilePath;
    private String _Date;
    private String _Rmrk;
    private String _plnId;

    /**
     * plnId comes first in the argument list although _plnId is declared last; all five arguments
     * are strings, so a misordered call still compiles.
     */
    public Photos(String plnId,String _Sno, String _FilePath,  String _Date, String _Rmrk) {

        this._Sno = _Sno;
        this._FilePath = _FilePath;
        this._Date = _Date;
        this._Rmrk = _Rmrk;
        this._plnId = plnId;

    }

    public String get_Sno() {
        return _Sno;
    }

    public String get_FilePath() {
        return _FilePath;
    }

    public String get_Date() {
        return _Date;
    }

    public String get_Rmrk() {
        return _Rmrk;
    }

    public String get_plnId() {
        return _plnId;
    }
}
