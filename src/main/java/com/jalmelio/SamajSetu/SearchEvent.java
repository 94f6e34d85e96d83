/*
 * Gives an admin two lookups for a client's events, each posting the typed user id and the client
 * id from the launching intent. Each button handler first fills the shared fields userid, clientid
 * and, for the two list buttons, mop; then it calls the request method, which reads those fields
 * to build its JSON body. A progress dialog that cannot be cancelled stays up until the Volley
 * success or error callback dismisses it. Each reply reaches the user through an alert dialog or a
 * toast.
 */
package com.jalmelio.SamajSetu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin event lookup. searchUser asks adminviewevent.php for event details, and
 * viewRegisteredUsers asks admin_eventregistereduser.php for registered users filtered by payment
 * mode.
 */
public class SearchEvent extends AppCompatActivity {

    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USERID = "userid";
    private static final String KEY_CLIENTID = "clientid";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMPTY = "";
    private static final String KEY_MODEOFPAYMENT = "modeofpayment";


    private ImageView imageView;
    public TextView orgName;
    private ProgressDialog pDialog;
    private EditText etUserId;
    private String event_url = "https://www.appmaker.example/member/adminviewevent.php";
    private String registered_user_url = "https://www.appmaker.example/member/admin_eventregistereduser.php";
    private SessionHandler session;
    /**
     * clientid is always set to gci; EI holds the trimmed text just read; mop is set only by the
     * two list buttons and keeps its last value between presses.
     */
    public String gcn, gci, url, mop, EI, clientid;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(getApplicationContext());
        setContentView(R.layout.activity_searchevent);
        Button btnRegisterUserListOnline = findViewById(R.id.btnRegisterUserListOnline);
        Button btnLogout = findViewById(R.id.btnLogout);
        Button btnSearch = findViewById(R.id.btnSearch);
        Button btnRegisterUserListOffline = findViewById(R.id.btnRegisterUserListOffline);

        Bundle extras = getIntent().getExtras();
        // Both extras must be present in the launching intent, because toString is called on each
        // value with no null check.
        gcn = extras.get("globalClientName").toString();
        gci = extras.get("globalClientId").toString();
        imageView = findViewById(R.id.imageView1);
        // The logo address is built from the client id and loaded into imageView by
        // AsyncTaskLoadImage.
        url = "https://appmaker.example/wp-content/uploads/2019/03/"+gci+".png";
        new AsyncTaskLoadImage(imageView).execute(url);
        orgName = findViewById(R.id.headingText);
        orgName.setText(gcn);
        etUserId = findViewById(R.id.etUserId);

        // This button opens SearchActivity, not a login screen, passing the client extras and
        // finishing this one.
        btnLogout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchEvent.this, SearchActivity.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        // An empty user id is sent as "000"
        btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The text is trimmed before its length is tested, so input made only of spaces
                // counts as empty, while "  42 " is sent as "42".
                EI = etUserId.getText().toString().trim();
                if(EI.length()>0){
                    userid = etUserId.getText().toString().trim();
                    clientid = gci;
                }else{
                    userid = "000";
                    clientid = gci;
                }
                searchUser();

            }
        });


        btnRegisterUserListOnline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The payment-mode label is posted as modeofpayment and also used in the result
                // dialog title, giving "Registered user list for the event(:Online)".
                mop="Online";
                EI = etUserId.getText().toString().trim();

                if(EI.length()>0){
                    userid = etUserId.getText().toString().trim();
                    clientid = gci;
                }else{
                    userid = "000";
                    clientid = gci;
                }

                viewRegisteredUsers();
            }
        });

        btnRegisterUserListOffline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Same as the Online button except for the mode string, which is sent exactly as
                // "Pay at Venue".
                mop="Pay at Venue";
                EI = etUserId.getText().toString().trim();
                if(EI.length()>0){
                    userid = etUserId.getText().toString().trim();
                    clientid = gci;
                }else{
                    userid = "000";
                    clientid = gci;
                }
                viewRegisteredUsers();
            }
        });

    }

    /**
     * A new dialog is made on each call and stored in pDialog so the callbacks can dismiss it; it
     * cannot be cancelled, so only they close it.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(SearchEvent.this);
        pDialog.setMessage("Fetching data.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Relies on the calling button having set userid, clientid and mop first; the body holds all
     * three under userid, clientid and modeofpayment.
     */
    private void viewRegisteredUsers() {
        displayLoader();

        JSONObject request = new JSONObject();
        try {
            request.put(KEY_USERID, userid);
            request.put(KEY_CLIENTID, clientid);
            request.put(KEY_MODEOFPAYMENT, mop);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, registered_user_url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {

                    // Status 0 shows the whole list, sent as one string under "userid"; status 1
                    // shows a dialog with an empty body; any other status toasts the server's
                    // "message".
                    if (response.getInt(KEY_STATUS) == 0) {
                        showMessage("Registered user list for the event(:"+mop+")", response.getString(KEY_USERID) + "\n");

                    }else if(response.getInt(KEY_STATUS) == 1){
                        showMessage("NO data found", "");

                    } else {
                        Toast.makeText(getApplicationContext(),
                                response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A missing or non-numeric status or key ends here with only a printed trace;
                    // the loader has already been dismissed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the loader is closed first, then Volley's error
                // text is shown as a toast.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // Queued through the app-wide MySingleton queue, the same one the list request uses.
        MySingleton.getInstance(SearchEvent.this).addToRequestQueue(jsRequest);
    }




    /**
     * Unlike viewRegisteredUsers, this sends no payment mode, so the results do not depend on which
     * list button was pressed last.
     */
    private void searchUser() {
        // Reads userid and clientid as left by the search button; the loader is shown before the
        // request is built.
        displayLoader();

        JSONObject request = new JSONObject();
        try {
            request.put(KEY_USERID, userid);
            request.put(KEY_CLIENTID, clientid);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, event_url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {

                    // Same status convention as viewRegisteredUsers: 0 means results are in
                    // "userid", 1 means nothing matched, and anything else shows "message".
                    if (response.getInt(KEY_STATUS) == 0) {
                        // The dialog body is the server string as-is, with a newline added.
                        showMessage("All event details", response.getString(KEY_USERID) + "\n");

                    }else if(response.getInt(KEY_STATUS) == 1){
                      showMessage("NO event found", "");

                    } else {
                        Toast.makeText(getApplicationContext(),
                                response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        // Goes through the same shared queue as viewRegisteredUsers, so both requests can be in
        // flight at once, each with its own loader.
        MySingleton.getInstance(SearchEvent.this).addToRequestQueue(jsRequest);
    }

    /**
     * Uses the framework AlertDialog by its full name; the dialog can be cancelled, and the empty
     * OK handler only lets the button close it.
     */
    public void showMessage(String title,String message){

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    private boolean validateInputs() {

        return true;
    }




}
