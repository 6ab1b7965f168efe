/*
 * Holds server endpoint URLs as string constants. Each is the DOMAIN base followed by an endpoint
 * name and a trailing "?", so callers append the query parameters directly.
 */
package com.valrofen.az;

public class URL {

    /**
     * Not final, but the constants below are built from it once, when the class is initialized.
     * Assigning a new value later changes DOMAIN itself and none of the URLs already built from
     * it.
     */
    public static String DOMAIN = "http://203.0.113.10:10/az/";


    /**
     * Callers append name=value pairs joined by "&", e.g. ShowIcons + "a=1&b=2" ends in
     * "ShowIcons?a=1&b=2".
     */
    public static final String ShowIcons = DOMAIN + "ShowIcons?";
    public static final String DeleteInvoices = DOMAIN + "DeleteInvoices?";
    public static final String UpdateInvoice = DOMAIN + "UpdateInvoice?";
    public static final String GetAZLOCSByUser = DOMAIN + "GetAZLOCSByUser?";
    public static final String GetAzSums = DOMAIN + "GetAzSums?";
    public static final String GetALLAztrhLookUp = DOMAIN + "GetALLAztrhLookUp?";
    public static final String GetClients = DOMAIN + "GetClients?";
    public static final String GetNotificationUser = DOMAIN + "GetNotificationUser?";
    public static final String deleteNotificationUser = DOMAIN + "deleteNotificationUser?";
    public static final String UserData = DOMAIN + "UserData?";

    public static final String ChangePassword = DOMAIN + "ChangePassword?";
    public static final String ForgetPassword = DOMAIN + "ForgetPassword?";
    public static final String VALIDUSR = DOMAIN + "VALIDUSR?";
    /**
     * The path segment is the string "GetreciptType", whose casing differs from the field name.
     */
    public static final String GetReciptType = DOMAIN + "GetreciptType?";
    public static final String GetCshType = DOMAIN + "GetCshType?";
    public static final String GetAzTrty = DOMAIN + "GetAzTrty?";
    public static final String GetAZITMS = DOMAIN + "GetAZITMS?";


    public static final String GetPriceDegree = DOMAIN + "GetPriceDegree?";
    public static final String GetPrice = DOMAIN + "GetPrice?";
    public static final String GetAzCsts = DOMAIN + "GetAzCsts?";
    public static final String GetRep = DOMAIN + "GetRep?";
    public static final String GetAcc = DOMAIN + "GetAcc?";
    public static final String GetCur = DOMAIN + "GetCur?";

    public static final String InsertAZACCTRH = DOMAIN + "InsertAZACCTRH?";
    public static final String InsertAZACCTD = DOMAIN + "InsertAZACCTD?";
    public static final String GetAZACCTRD = DOMAIN + "GetAZACCTRD?";
    public static final String GetTotalReceipt = DOMAIN + "GetTotalReceipt?";

    public static final String DeleteReceipt = DOMAIN + "DeleteReceipt?";
    public static final String InsertAZtrh = DOMAIN + "InsertAZtrh?";

    public static final String InsertAztrd = DOMAIN + "InsertAztrd?";
    public static final String GetAZTRD = DOMAIN + "GetAZTRD?";

public static final String GetSupplier = DOMAIN + "GetSupplier?";
public static final String GetAZItems = DOMAIN + "GetAZItems?";
    public static final String GetAZLOCS = DOMAIN + "GetAZLOCS?";
    public static final String GetPatchs = DOMAIN + "GetPatchs?";
    public static final String GetAZItemsGrid = DOMAIN + "GetAZItemsGrid?";
    public static final String GetTotalAztrh = DOMAIN + "GetTotalAztrh?";
    public static final String GetAZTRH = DOMAIN + "GetAZTRH?";
    public static final String GetAZTRDFROMAZTRH = DOMAIN + "GetAZTRDFROMAZTRH?";





    public static final String GetAZACCTRH = DOMAIN + "GetAZACCTRH?";


}
