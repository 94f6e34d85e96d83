/*
 * Collects the typed user id and password, posts them as a JSON object to the login address
 * through the shared MySingleton queue, and reacts to the JSON reply. A non-cancelable progress
 * dialog is shown before the request is queued. Both the response listener and the error listener
 * dismiss it first, so the screen is blocked only while a request is in flight. The click handler
 * sets the userid and password fields just before loginUser reads them.
 */
package com.jalmelio.SamajSetu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: an organisation's admin logs in, and the member panel (SearchActivity) opens
 * with that organisation's name and id as the globalClientName and globalClientId extras.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * JSON field names: userid and password are sent, and status, message, clientid and name are
     * read from the reply.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USERID = "userid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_CLIENTID = "clientid";
    private static final String KEY_NAME = "name";

    private EditText etUserId, etPassword;
    private ProgressDialog pDialog;
    private String userid, password;
    /**
     * Requests go through MySingleton's HurlStack, whose rewriter swaps this scheme and host for
     * the samajsetu.server property when that property is set.
     */
    private String login_url = "https://www.appmaker.example/member/login.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUserId = findViewById(R.id.etUserId);
        etPassword = findViewById(R.id.etPassword);
        Button btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both values are trimmed, so surrounding spaces are never sent; an empty field is
                // still posted as an empty string.
                userid = etUserId.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                loginUser();
            }
        });
    }

    /**
     * Each login attempt puts a new dialog in pDialog, and setCancelable(false) keeps it up until
     * one of the listeners dismisses it.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(LoginActivity.this);
        pDialog.setMessage("Logging in.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Status 0 carries the organisation's "clientid" and "name" and opens its panel, 1 marks the
     * password as wrong, and any other value shows the server's message.
     */
    private void loginUser() {
        displayLoader();

        JSONObject request = new JSONObject();
        try {
            request.put(KEY_USERID, userid);
            request.put(KEY_PASSWORD, password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, login_url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so a reply that fails to parse still
                // releases the screen.
                pDialog.dismiss();
                try {
                    // A reply without an integer status throws JSONException, which is only
                    // logged, and the user stays on this screen.
                    if (response.getInt(KEY_STATUS) == 0) {
                        Intent intent = new Intent(LoginActivity.this, SearchActivity.class);
                        intent.putExtra("globalClientName", response.getString(KEY_NAME));
                        intent.putExtra("globalClientId", response.getString(KEY_CLIENTID));
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from the panel does not
                        // return to it.
                        finish();

                    } else if (response.getInt(KEY_STATUS) == 1) {
                        etPassword.setError("Invalid UserId or Password");
                        etPassword.requestFocus();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The first call creates the queue from the application context, and later calls reuse it.
        MySingleton.getInstance(LoginActivity.this).addToRequestQueue(jsRequest);
    }
}
