/*
 * Holds a user id, password, company and photo string set by the constructor. The getters use
 * capitalised Get names, and the fields are package-private.
 */
package com.valrofen.az.Items;

public class Password {
    String _UserId;
    String _Password;
    String _Company;
    String _UserPhoto;

    public Password(String _UserId, String _Password, String _Company,String _UserPhoto) {

        this._UserId = _UserId;
        this._Password =_Password;
        this._Company =_Company;
        this._UserPhoto=_UserPhoto;

    }

    public String GetUserId() {

        return _UserId;

    }

    public String GetPassword() {

        return _Password;

    }

    public String GetCompany() {

        return _Company;

    }

    public String GetUserPhoto() {

        return _UserPhoto;

    }
}
