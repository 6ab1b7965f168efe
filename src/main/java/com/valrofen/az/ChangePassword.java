/*
 * Checks three password fields when save is pressed. If they pass, it sends one GET through
 * MainFunction.send with the stored user and company and both passwords, and the server's success
 * or refusal message is shown as a dialog.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Changes the signed-in user's password on the company's server. */
public class ChangePassword extends Activity {
    MainFunction mainFunction = new MainFunction();
    EditText OldPassword, NewPassword, RepeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        OldPassword = (EditText) findViewById(R.id.OldPassword);
        NewPassword = (EditText) findViewById(R.id.NewPassword);
        RepeatPassword = (EditText) findViewById(R.id.RepeatPassword);
        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String oldPassword = OldPassword.getText().toString().trim();
                String newPassword = NewPassword.getText().toString().trim();
                // The checks run in order and stop at the first fault, so only one field shows an
                // error at a time. Values are trimmed first, so surrounding spaces never count.
                if (oldPassword.isEmpty()) {
                    OldPassword.setError(getString(R.string.reqPassword));
                } else if (newPassword.isEmpty()) {
                    NewPassword.setError(getString(R.string.reqPassword));
                } else if (!newPassword.equals(RepeatPassword.getText().toString().trim())) {
                    RepeatPassword.setError(getString(R.string.password_mismatch));
                } else {
                    Context context = ChangePassword.this;
                    // Only the passwords are URI-encoded; user and company go in as stored. send
                    // then turns any remaining spaces into %20.
                    mainFunction.send(context, ApiUrl.ChangePassword(mainFunction.GetCurrntApiUrl(context))
                            + "userId=" + mainFunction.GetCurrntUser(context)
                            + "&oldPassword=" + Uri.encode(oldPassword) + "&newPassword=" + Uri.encode(newPassword)
                            + "&company=" + mainFunction.GetCurrntCompany(context), true, true);
                }
            }
        });
    }
}
