/*
 * Collects five filter fields. The lookup button opens LookupResult, and onActivityResult puts the
 * pick into the invoice number. The ok button checks both dates with IsDate. If either fails, it
 * shows a warning dialog and stays open; otherwise it returns the trimmed fields with RESULT_OK
 * and finishes.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The invoice list's filter. It returns the type, invoice number, date range (yyyy-MM-dd) and
 * client number as String extras Trty, Trno, FromDate, ToDate and Acc; an empty field clears that
 * filter. The invoice number can be picked from LookupResult.
 */
public class FilterAztrh extends Activity {
    /**
     * The request code that onActivityResult matches to know that an answer came from the lookup.
     */
    final int LOOKUP_RESULT = 1001;
    EditText Trty, Trno, FromDate, ToDate, Acc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_aztrh);
        Trty = findViewById(R.id.Trty);
        Trno = findViewById(R.id.Trno);
        FromDate = findViewById(R.id.FromDate);
        ToDate = findViewById(R.id.ToDate);
        Acc = findViewById(R.id.Acc);
        findViewById(R.id.lookup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilterAztrh.this, LookupResult.class);
                // Multi false is sent to LookupResult; onActivityResult reads the single pick from
                // the EmpNoSelected extra.
                intent.putExtra("Multi", false);
                startActivityForResult(intent, LOOKUP_RESULT);
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates are checked before anything is returned. IsDate accepts blank text,
                // so an empty date field passes.
                if (!IsDate(FromDate.getText().toString()) || !IsDate(ToDate.getText().toString())) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(FilterAztrh.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#616161"));
                    pDialog.setTitleText(getString(R.string.inv_bad_date));
                    pDialog.setCancelable(true);
                    pDialog.setConfirmText(getString(R.string.ok));
                    pDialog.show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("Trty", Trty.getText().toString().trim());
                result.putExtra("Trno", Trno.getText().toString().trim());
                result.putExtra("FromDate", FromDate.getText().toString().trim());
                result.putExtra("ToDate", ToDate.getText().toString().trim());
                result.putExtra("Acc", Acc.getText().toString().trim());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Returns true for blank text. Otherwise parsing is strict (non-lenient), so an impossible day
     * in a month fails. The length check of 10 also rejects text that parse accepts, such as a
     * one-digit month or day, or trailing characters after a valid date, because parse reads only
     * the leading date.
     */
    private boolean IsDate(String text) {
        if (text.trim().equals("")) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(text.trim());
            return text.trim().length() == 10;
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful lookup answer that has the extra overwrites the invoice number.
        // Cancelling leaves the field as it was.
        if (requestCode == LOOKUP_RESULT && resultCode == RESULT_OK && data != null && data.getStringExtra("EmpNoSelected") != null) {
            Trno.setText(data.getStringExtra("EmpNoSelected"));
        }
    }
}
