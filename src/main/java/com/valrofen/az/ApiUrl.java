/*
 * Builds the endpoint URLs for the server's HTTP API by appending a fixed method name and a
 * trailing question mark to a base URL. Most builders take the base as a parameter named DOMAIN,
 * which hides the static field, so each caller chooses the server for that call. The six builders
 * with no parameter read the static DOMAIN field instead. Callers append their query string
 * straight after the question mark as key=value pairs joined by ampersands. No builder encodes or
 * checks its input, so a null base gives a string that starts with "null".
 */
package com.valrofen.az;

public class ApiUrl {
    /**
     * The default base comes from the JVM system property az.domain and falls back to the literal
     * when that property is unset. The field is public and not final, so any code can reassign it,
     * and every parameterless builder uses the new value on its next call. The name is appended
     * directly, so the base must end with a slash: a base ending in /az/ gives .../az/ShowIcons?.
     */
    public static String DOMAIN = System.getProperty("az.domain", "http://203.0.113.1:10/az/");

    /**
     * This builder reads the static base rather than a parameter, so its result follows any
     * reassignment of DOMAIN.
     */
    public static final String GetApiMainUrl() {
        return DOMAIN + "GetApiMainUrl?";
    }

    /**
     * Here and in every builder that takes an argument, the DOMAIN parameter shadows the static
     * field, so the URL is built from the caller's base. For example, a base ending in /az/ gives
     * .../az/PrintInvoice?.
     */
    public static final String PrintInvoice(String DOMAIN) {
        return DOMAIN + "PrintInvoice?";
    }

    public static final String ShowIcons() {
        return DOMAIN + "ShowIcons?";
    }

    public static final String DeleteInvoices(String DOMAIN) {
        return DOMAIN + "DeleteInvoices?";
    }



    /**
     * This uses the static DOMAIN rather than a caller-supplied base, so registration goes to
     * whatever the field holds at the moment of the call.
     */
    public static final String RegistrationNewUser() {
        return DOMAIN + "RegistrationNewUser?";
    }

    public static final String CheckInvoicesIsExsit(String DOMAIN) {
        return DOMAIN + "CheckInvoicesIsExsit?";
    }

    public static final String DeleteItemFromAztrD(String DOMAIN) {
        return DOMAIN + "DeleteItemFromAztrD?";
    }

    public static final String CheckInvoiceSize(String DOMAIN) {
        return DOMAIN + "CheckInvoiceSize?";
    }

    public static final String DeleteTask(String DOMAIN) {
        return DOMAIN + "DeleteTask?";
    }

    public static final String DeleteVisitPhoto(String DOMAIN) {
        return DOMAIN + "DeleteVisitPhoto?";
    }

    public static final String DeleteTaskD(String DOMAIN) {
        return DOMAIN + "DeleteTaskD?";
    }

    public static final String UpdateInvoice(String DOMAIN) {
        return DOMAIN + "UpdateInvoice?";
    }

    /**
     * Like registration, this reads the static field, so it does not depend on the per-company
     * base that the parameterised builders receive.
     */
    public static final String InsertNewUser() {
        return DOMAIN + "InsertNewUser?";
    }

    public static final String CheckCurrentDeviseIsAllowed() {
        return DOMAIN + "CheckCurrentDeviseIsAllowed?";
    }

    public static final String CheckCurrentDeviseState() {
        return DOMAIN + "CheckCurrentDeviseState?";
    }
    public static final String PrintInvoiceAsText(String DOMAIN) {
        return DOMAIN + "PrintInvoiceAsText?";
    }
    public static final String NewPrintInvoiceAsText(String DOMAIN) {
        // The path segment ends in 2, so the method name and the server action differ: callers get
        // NewPrintInvoiceAsText2?.
        return DOMAIN + "NewPrintInvoiceAsText2?";
    }

    public static final String NewPrintInvoiceAsTextWARA(String DOMAIN) {
        return DOMAIN + "NewPrintInvoiceAsTextWARA?";
    }

    public static final String NewPrintInvoiceAsTextNaief(String DOMAIN) {
        return DOMAIN + "NewPrintInvoiceAsTextNaief?";
    }

    public static final String GetTasks(String DOMAIN) {
        return DOMAIN + "GetTasks?";
    }

    public static final String GetTaskD(String DOMAIN) {
        return DOMAIN + "GetTaskD?";
    }

    public static final String ExportReport(String DOMAIN) {
        return DOMAIN + "ExportReport?";
    }

    public static final String GetAZLOCSByUser(String DOMAIN) {
        return DOMAIN + "GetAZLOCSByUser?";
    }

    public static final String GetAzSums(String DOMAIN) {
        return DOMAIN + "GetAzSums?";
    }

    public static final String GetClients(String DOMAIN) {
        return DOMAIN + "GetClients?";
    }

    public static final String InsertAZtrh(String DOMAIN) {
        return DOMAIN + "InsertAZtrh?";
    }

    public static final String NewTask(String DOMAIN) {
        return DOMAIN + "NewTask?";
    }

    public static final String InsertUserLocations(String DOMAIN) {
        return DOMAIN + "InsertUserLocations?";
    }

    public static final String InsertOnLineUsers(String DOMAIN) {
        return DOMAIN + "InsertOnLineUsers?";
    }

    public static final String InsertTaskD(String DOMAIN) {
        return DOMAIN + "InsertTaskD?";
    }

    public static final String deleteNotificationUser(String DOMAIN) {
        return DOMAIN + "deleteNotificationUser?";
    }

    public static final String GetLastAllUsersLocation(String DOMAIN) {
        return DOMAIN + "GetLastAllUsersLocation?";
    }

    public static final String UserData(String DOMAIN) {
        return DOMAIN + "UserData?";
    }

    public static final String ChangePassword(String DOMAIN) {
        return DOMAIN + "ChangePassword?";
    }



    public static final String ForgetPassword(String DOMAIN) {
        return DOMAIN + "ForgetPassword?";
    }


    public static final String VALIDUSR(String DOMAIN) {
        return DOMAIN + "VALIDUSR?";
    }





    public static final String GetReciptType(String DOMAIN) {
        return DOMAIN + "GetReciptType?";
    }

    public static final String GetCshType(String DOMAIN) {
        return DOMAIN + "GetCshType?";
    }

    public static final String GetAzTrty(String DOMAIN) {
        return DOMAIN + "GetAzTrty?";
    }




    public static final String GetAZITMS(String DOMAIN) {
        return DOMAIN + "GetAZITMS?";
    }

    public static final String GetExpdt(String DOMAIN) {
        return DOMAIN + "GetExpdt?";
    }
    public static final String GetMainAZITMS(String DOMAIN) {
        return DOMAIN + "GetMainAZITMS?";
    }

    public static final String GetMainMainAZITMS(String DOMAIN) {
        return DOMAIN + "GetMainMainAZITMS?";
    }



    public static final String GetAllUsers(String DOMAIN) {
        return DOMAIN + "GetAllUsers?";
    }

    public static final String GetLastUserLocation(String DOMAIN) {
        return DOMAIN + "GetLastUserLocation?";
    }










    public static final String GetPriceDegree(String DOMAIN) {
        return DOMAIN + "GetPriceDegree?";
    }





    public static final String AllowEditPrc(String DOMAIN) {
        return DOMAIN + "AllowEditPrc?";
    }
    public static final String GetPkId(String DOMAIN) {
        return DOMAIN + "GetPkId?";
    }
    public static final String GetCstFromItm_Cd(String DOMAIN) {
        return DOMAIN + "GetCstFromItm_Cd?";
    }
    public static final String GetDisc1(String DOMAIN) {
        return DOMAIN + "GetDisc1?";
    }
    public static final String GetPrice(String DOMAIN) {
        return DOMAIN + "GetPrice?";
    }







    //account
    public static final String GetAzCsts(String DOMAIN) {
        return DOMAIN + "GetAzCsts?";
    }

    public static final String GetAccGrpFromTrty(String DOMAIN) {
        return DOMAIN + "GetAccGrpFromTrty?";
    }




    public static final String GetALLAztrhLookUp(String DOMAIN) {
        return DOMAIN + "GetALLAztrhLookUp?";
    }

    public static final String GetRep(String DOMAIN) {
        return DOMAIN + "GetRep?";
    }
    public static final String GetAcc(String DOMAIN) {
        return DOMAIN + "GetAcc?";
    }
    public static final String GetCur(String DOMAIN) {
        return DOMAIN + "GetCur?";
    }
    public static final String InsertAZACCTRH(String DOMAIN) {
        return DOMAIN + "InsertAZACCTRH?";
    }
    public static final String GetAZTRD(String DOMAIN) {
        return DOMAIN + "GetAZTRD?";
    }

    public static final String InsertAZACCTD(String DOMAIN) {
        return DOMAIN + "InsertAZACCTD?";
    }


    public static final String GetSupplier(String DOMAIN) {
        return DOMAIN + "GetSupplier?";
    }




    public static final String GetAZItems(String DOMAIN) {
        return DOMAIN + "GetAZItems?";
    }


    public static final String GetAZLOCS(String DOMAIN) {
        return DOMAIN + "GetAZLOCS?";
    }
    public static final String GetPatchs(String DOMAIN) {
        return DOMAIN + "GetPatchs?";
    }
    public static final String GetAZItemsGrid(String DOMAIN) {
        return DOMAIN + "GetAZItemsGrid?";
    }


    public static final String GetTotalReceipt(String DOMAIN) {
        return DOMAIN + "GetTotalReceipt?";
    }

    public static final String DeleteReceipt(String DOMAIN) {
        return DOMAIN + "DeleteReceipt?";
    }





    public static final String GetNotificationUser(String DOMAIN) {
        return DOMAIN + "GetNotificationUser?";
    }


    public static final String InsertAztrd(String DOMAIN) {
        // This maps to the InsertAztrdNew action, so the server action hit is fixed by this
        // literal and not by the method's name.
        return DOMAIN + "InsertAztrdNew?";
    }


    public static final String CheckSingleItems(String DOMAIN) {
        return DOMAIN + "CheckSingleItems?";
    }

    public static final String GetAZACCTRD(String DOMAIN) {
        return DOMAIN + "GetAZACCTRD?";
    }

    public static final String GetTotalAztrh(String DOMAIN) {
        return DOMAIN + "GetTotalAztrh?";
    }

    public static final String GetAZTRH(String DOMAIN) {
        return DOMAIN + "GetAZTRH?";
    }
    public static final String GetVisitPhoto(String DOMAIN) {
        return DOMAIN + "GetVisitPhoto?";
    }

    public static final String AddVistPhotos(String DOMAIN) {
        return DOMAIN + "AddVistPhotos?";
    }


    /**
     * AztrdView passes the base from its current settings to this builder. It then appends TR_NO,
     * loc, TR_TY and company as the query to load one invoice's detail lines.
     */
    public static final String GetAZTRDFROMAZTRH(String DOMAIN) {
        return DOMAIN + "GetAZTRDFROMAZTRH?";
    }

    public static final String GetAZACCTRH(String DOMAIN) {
        return DOMAIN + "GetAZACCTRH?";
    }




}
