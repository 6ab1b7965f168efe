/*
 * Holds four strings passed to the constructor and returns each one unchanged through a getter;
 * there are no setters, though the fields are package-private.
 */
package com.valrofen.az.Items;

public class AZACCTRD {

    String _ACC_NM;
    String _LN_NO;
    String _DB;
    String _REPNM;

    public AZACCTRD(String _ACC_NM, String _LN_NO, String _DB, String _REPNM) {

        this._ACC_NM = _ACC_NM;
        this._LN_NO = _LN_NO;
        this._DB = _DB;
        this._REPNM =_REPNM;

    }

    public String getACC_NM() {
        return _ACC_NM;
    }

    public String getLN_NO() {
        return _LN_NO;
    }

    public String getDB() {
        return _DB;
    }

    public String getREPNM() {
        return _REPNM;
    }
}
