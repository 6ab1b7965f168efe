/*
 * Holds six strings, with the total kept as text.
 */
package com.valrofen.az.Items;

public class ReceiptH {

    String _TR_NO;
    String _TR_TY;
    String _TR_DT;
    String _TOTAL;
    String _tr_no;
    String _tr_ty;

    /**
     * Takes the same first six arguments as AZTRH. getTr_no returns the upper-case _TR_NO, while
     * getonlyTr_no returns the separate lower-case _tr_no.
     */
    public ReceiptH(String _TR_NO, String _TR_TY, String _TR_DT, String _TOTAL, String _tr_no, String _tr_ty) {

        this._TR_NO = _TR_NO;
        this._TR_TY = _TR_TY;
        this._TR_DT = _TR_DT;
        this._TOTAL = _TOTAL;
        this._tr_no = _tr_no;
        this._tr_ty = _tr_ty;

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

    public String getonlyTr_no() {
        return _tr_no;
    }

    public String getonlyTr_ty() {
        return _tr_ty;
    }
}
