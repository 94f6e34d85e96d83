/*
 * Lets a user pick a search field from a spinner, type a value, and post both with the client id
 * to the member search endpoint, then shows the server's answer in a dialog. onCreate reads the
 * client name and id from the launching intent, shows the client logo and heading, and wires each
 * navigation button to open another screen with those same two extras before finishing this one.
 * The search button copies the typed text and the spinner label into fields that searchUser reads
 * when it builds its request, so they must be set before it runs. A progress dialog that cannot be
 * cancelled covers the screen from the moment of the request until a Volley callback dismisses it.
 */
package com.jalmelio.SamajSetu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private static final String KEY_EMPTY = "";
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_USERID = "userid";
    private static final String KEY_CLIENTID = "clientid";
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_DOB = "dob";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_OCCUPATION = "occupation";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_DETALOFJOB = "detailofjob";
    private static final String KEY_FATHERNAME = "fathername";
    private static final String KEY_EKDO  = "ekdo";
    private static final String KEY_QUALIFICATION  = "qualification";
    private static final String KEY_MSTATUS = "mstatus";
    private static final String KEY_BLOODGROUP = "bloodgroup";
    private static final String KEY_TOTALMEMBER = "totalmember";
    private static final String KEY_DATEOFMARRIAGE = "dateofmarriage";

    /**
     * Heading view that shows the client name taken from the intent extras.
     */
    public TextView orgName;
    private ImageView imageView;
    private Spinner spinner1;
    private ProgressDialog pDialog;
    /**
     * Endpoint that receives the search POST built in searchUser.
     */
    private String search_url = "https://www.appmaker.example/member/search.php";
    private EditText etCriteria;
    private SessionHandler session;
    /**
     * Spinner labels; the selected label itself, not its index, is posted as the field name.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Filled on each search-button press and read by searchUser, so they always hold the values
     * from the last press.
     */
    private String usercriteria, fieldname;
    /**
     * gcn and gci are the client name and id from the launching intent; every screen opened from
     * here receives both again as extras.
     */
    public String gcn, gci, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(getApplicationContext());
        setContentView(R.layout.activity_userpanel);

        etCriteria = findViewById(R.id.etCriteria);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry both extras, because toString is called on each value
        // with no null check.
        gcn = extras.get("globalClientName").toString();
        gci = extras.get("globalClientId").toString();

        imageView = findViewById(R.id.imageView1);
        // The logo address is built from the client id and handed with the view to
        // AsyncTaskLoadImage, which loads it apart from the rest of setup.
        url = "https://appmaker.example/wp-content/uploads/2019/03/"+gci+".png";
        new AsyncTaskLoadImage(imageView).execute(url);

        orgName = findViewById(R.id.headingText);
        orgName.setText(gcn);

        Button btnLogout = findViewById(R.id.btnLogout);
        Button btnSearch = findViewById(R.id.btnSearch);
        Button btnRegister = findViewById(R.id.btnRegister);
        Button btnUpdate = findViewById(R.id.btnUpdate);
        Button btnEvent = findViewById(R.id.btnEvent);
        Button btnEventUPDEL = findViewById(R.id.btnEventUPDEL);
        Button btnEventRUL = findViewById(R.id.btnEventRUL);
        Button btnWishes = findViewById(R.id.btnWishes);

        spinner1 = findViewById(R.id.spinner1);
        // Position 0 is a prompt rather than a field; whatever label is selected is sent word for
        // word, such as "User Mobile".
        list.add("Select Search Criteria");
        list.add("All Id");
        list.add("User Id");
        list.add("User Name");
        list.add("User Father Name");
        list.add("User Surname");
        list.add("User Mobile");
        list.add("User Ekdo");
        list.add("User Qualification");
        list.add("User Marital Status");
        list.add("User Blood Group");
        list.add("User Total Member");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);

        // Selecting the prompt first gives the spinner a selected view to recolor red; the cast
        // relies on simple_spinner_item producing a TextView.
        spinner1.setSelection(0, true);
        ((TextView) spinner1.getSelectedView()).setTextColor(Color.RED);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            // Changing the field clears the typed value, so a value typed for one field is not
            // posted under another.
            public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
                etCriteria.setText("");
                ((TextView) v).setTextColor(Color.RED);
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Each navigation button passes on gcn and gci and finishes this activity, so the back key
        // does not return here.
        btnWishes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, WishesNMessages.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnEvent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, AddEvent.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnEventUPDEL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, UpdateEvent.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnEventRUL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, SearchEvent.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, UpdateActivity.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        // This button only opens LoginActivity with the client extras; SessionHandler is not
        // called here.
        btnLogout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(SearchActivity.this, RegisterActivity.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The value is trimmed but not checked here, so an empty field is posted as an
                // empty string.
                usercriteria = etCriteria.getText().toString().trim();
                fieldname = String.valueOf(spinner1.getSelectedItem());
                searchUser();
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in pDialog, where the response callbacks find
     * it; it cannot be cancelled, so only those callbacks close it.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(SearchActivity.this);
        pDialog.setMessage("Fetching data.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    /**
     * The JSON body maps clientid to gci, userid to the typed value and name to the spinner label;
     * for example choosing "User Surname" and typing "Shah" sends name "User Surname" with userid
     * "Shah".
     */
    private void searchUser() {
        displayLoader();

        JSONObject request = new JSONObject();
        try {
            request.put(KEY_CLIENTID, gci);
            request.put(KEY_USERID, usercriteria);
            request.put(KEY_NAME, fieldname);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers both callbacks on the main thread, so they can touch the views and the
        // dialog directly.
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, search_url, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {

                // Status 0 means the whole result comes back as one string under "userid" and
                // fills the dialog; status 1 puts "No Record Found" as an error on the input
                // field; any other status shows the server's "message" in a toast.
                if (response.getInt(KEY_STATUS) == 0) {
                    showMessage("Member Details", response.getString(KEY_USERID) + "\n");

                }else if(response.getInt(KEY_STATUS) == 1){
                    etCriteria.setError("No Record Found");
                    etCriteria.requestFocus();
                } else {
                    Toast.makeText(getApplicationContext(),
                            response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();

                }
                } catch (JSONException e) {
                // A missing or non-numeric status, or a missing result key, ends here: the trace
                // is printed and nothing is shown, though the loader is already gone.
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network or HTTP failure the loader is closed first, then Volley's error text is
            // shown as a toast.
            pDialog.dismiss();
            Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
        }
    });
        // The request is queued through MySingleton, shared across the app, rather than a queue
        // owned by this activity.
        MySingleton.getInstance(SearchActivity.this).addToRequestQueue(jsRequest);
}

    /**
     * Shows the text as-is in a dialog that can be dismissed; the OK handler is empty because
     * pressing it already closes the dialog.
     */
    public void showMessage(String title,String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
