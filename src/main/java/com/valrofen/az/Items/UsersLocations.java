/*
 * Holds one user's id, name, photo, coordinates and _Trdt string as passed to the constructor, and
 * the getters return them unchanged.
 */
package com.valrofen.az.Items;

//Class for User Location
public class UsersLocations {
    String _Userid;
    String _Username;
    String _photo;
    String _Trdt;
    double _latitude;
    double _longitude;
    /**
     * Username comes before Userid, and latitude comes before longitude; both are plain doubles
     * with no range check, and trdt is the last argument.
     */
    public UsersLocations(String Username,String Userid,String photo,double latitude,double longitude,String trdt)  {
        this._Userid=Userid;
        this._Username=Username;
        this._photo=photo;
        this._latitude=latitude;
        this._longitude=longitude;
        this._Trdt=trdt;
    }
    public String getUserid() {
        return _Userid;
    }
    public String getUsername() {
        return _Username;
    }
    public String getPhoto() {return _photo;    }
    public String get_Trdt() { return _Trdt;}
    public double get_latitude() {return _latitude;    }
    public double get_longitude() {return _longitude;    }
}
