/*
 * Looks up, edits and deletes one member record of the client whose name and id arrive as intent
 * extras. onCreate reads those extras, shows the name and an image tied to the id, and wires four
 * buttons. Search, Update and Delete copy the trimmed member id (and for Update every form field)
 * into fields, then call searchUser, updateUser or deleteUser. Each of those shows a
 * non-cancelable progress dialog kept in pDialog and posts a JSON body through the shared request
 * queue. Its callback dismisses that dialog, then acts on the integer status in the reply: 0 is
 * success, 1 is not found, any other value shows the server's message.
 */
package com.jalmelio.SamajSetu;

import android.app.AlertDialog;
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

public class UpdateActivity extends AppCompatActivity
{
    /**
     * Written into every form field to clear it after a delete or a failed search.
     */
    private static final String KEY_EMPTY = "";
    /**
     * Keys for the JSON request bodies. searchUser reads its reply using the same names written as
     * literals, so renaming a constant here does not change which reply key is read.
     */
    private static final String KEY_USERID = "userid";
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_EKDO = "ekdo";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_TOTALMEMBER = "totalmember";
    private static final String KEY_FATHERNAME = "fathername";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_OCCUPATION = "occupation";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DOB = "dob";
    private static final String KEY_QUALIFICATION = "qualification";
    private static final String KEY_DETALOFJOB = "detailofjob";
    private static final String KEY_MSTATUS = "mstatus";
    private static final String KEY_DATEOFMARRIAGE = "dateofmarriage";
    private static final String KEY_BLOODGROUP = "bloodgroup";
    private static final String KEY_CLIENTID = "clientid";
    /**
     * Reply keys that every callback reads: an integer status, plus a text message shown when the
     * status is neither 0 nor 1.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";

    private ImageView imageView;
    /**
     * Copies of the form values taken by the click handlers. The request methods read these fields
     * rather than the views, so a handler must assign them before it calls the method.
     */
    private String userid,userName, userSurname,userOccupation, userFatherName, clientid, userEmail, userDob, userMobile, userAddress, userEkdo , userTotalMember, userQualification, userDetailOfJob, userDateOfMarriage, userMStatus, userBloodGroup;
    private SessionHandler session;
    public TextView orgName;
    /**
     * gcn is shown as the heading, and gci is sent as the client id with every request and used to
     * build the image address kept in url.
     */
    public String gcn, gci,url;
    private EditText etUserId,etName, etSurname, etOccupation, etEkdo, etFatherName, etAddress, etMobile, etTotalMember, etEmail, etDob, etQualification, etDetailOfJob, etDateOfMarriage, etMStatus, etBloodGroup;
    /**
     * Holds only the most recent progress dialog. Each display*Loader replaces it, and each
     * response or error callback dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Search, update and delete each POST to their own endpoint.
     */
    private String search_url = "https://www.member-portal.example/member/displaydata.php";
    private String update_url = "https://www.member-portal.example/member/update.php";
    private String delete_url = "https://www.member-portal.example/member/delete.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(getApplicationContext());
        setContentView(R.layout.activity_update);
        etUserId = findViewById(R.id.etUserId);
        etName = findViewById(R.id.etName);
        etSurname = findViewById(R.id.etSurname);
        etEkdo = findViewById(R.id.etEkdo);
        etMobile = findViewById(R.id.etMobile);
        etAddress = findViewById(R.id.etAddress);
        etTotalMember = findViewById(R.id.etTotalMember);
        etFatherName = findViewById(R.id.etFatherName);
        etEmail = findViewById(R.id.etEmail);
        etDob = findViewById(R.id.etDateOfBirth);
        etQualification = findViewById(R.id.etQualification);
        etOccupation = findViewById(R.id.etOccupation);
        etDetailOfJob = findViewById(R.id.etJobType);
        etMStatus = findViewById(R.id.etMaritalStatus);
        etDateOfMarriage = findViewById(R.id.etMarriageDate);
        etBloodGroup = findViewById(R.id.etBloodGroup);
        Button btnSearch = findViewById(R.id.btnSearch);
        Button btnUpdate = findViewById(R.id.btnUpdate);
        Button btnDelete = findViewById(R.id.btnDelete);
        Button btnBack = findViewById(R.id.btnBack);
        // Both extras must be present; a missing key would fail on toString before the screen is
        // usable.
        Bundle extras = getIntent().getExtras();
        gcn = extras.get("globalClientName").toString();
        gci = extras.get("globalClientId").toString();
        imageView = findViewById(R.id.imageView1);
        // The image address is made by appending the client id and a .png suffix to a fixed
        // folder, so each client gets its own picture.
        url="https://member-portal.example/wp-content/uploads/2019/03/"+gci+".png";
        // The image task is handed the target view and that address; nothing else in this class
        // waits on it.
        new AsyncTaskLoadImage(imageView).execute(url);
        orgName = findViewById(R.id.headingText);
        orgName.setText(gcn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same client name and id back so SearchActivity opens for the same
                // client. finish removes this screen from the back stack.
                Intent intent = new Intent(UpdateActivity.this, SearchActivity.class);
                intent.putExtra("globalClientName",gcn);
                intent.putExtra("globalClientId",gci);
                startActivity(intent);
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search needs only the id; the other fields are left as they are until the reply
                // fills or clears them.
                userid = etUserId.getText().toString().trim();
                clientid = gci;
                searchUser();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userid = etUserId.getText().toString().trim();
                userName = etName.getText().toString().trim();
                userSurname = etSurname.getText().toString().trim();
                userEkdo = etEkdo.getText().toString().trim();
                userMobile = etMobile.getText().toString().trim();
                userTotalMember = etTotalMember.getText().toString().trim();
                userFatherName = etFatherName.getText().toString().trim();
                userAddress = etAddress.getText().toString().trim();
                userEmail = etEmail.getText().toString().trim();
                userDob = etDob.getText().toString().trim();
                userQualification = etQualification.getText().toString().trim();
                userOccupation = etOccupation.getText().toString().trim();
                userDetailOfJob = etDetailOfJob.getText().toString().trim();
                userMStatus = etMStatus.getText().toString().trim();
                userDateOfMarriage = etDateOfMarriage.getText().toString().trim();
                userBloodGroup = etBloodGroup.getText().toString().trim();
                // Assigned for consistency with the other handlers, although updateUser sends gci
                // directly; both hold the same value here.
                clientid = gci;
                updateUser();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete runs at once, with no confirmation step, on whatever id is typed.
                userid = etUserId.getText().toString().trim();
                clientid = gci;
                deleteUser();
            }
        });

    }

    /**
     * The three loaders differ only in their text. Because none can be cancelled, the user cannot
     * start a second request while one is pending.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(UpdateActivity.this);
        pDialog.setMessage("Searching user.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    private void displayUpdateLoader() {
        pDialog = new ProgressDialog(UpdateActivity.this);
        pDialog.setMessage("Updating user information.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    private void displayDeleteLoader() {
        pDialog = new ProgressDialog(UpdateActivity.this);
        pDialog.setMessage("Deleting user.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }


    /**
     * Sends only the member id and client id. On status 0 it confirms the delete and clears every
     * detail field while keeping the typed id, so the user can see which id was removed.
     */
    private void deleteUser()
    {
        displayDeleteLoader();
        JSONObject request = new JSONObject();
        try
        {
            //Populate the request parameters
            request.put(KEY_USERID, userid);
            request.put(KEY_CLIENTID,clientid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JsonObjectRequest jsRequest = new JsonObjectRequest
                (Request.Method.POST, delete_url, request, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            int status = response.getInt(KEY_STATUS);
                            if (status==0)
                            {
                                showMessage("User has been deleted!","");
                                // Focus returns to the id field so the next id can be typed
                                // straight away.
                                etUserId.requestFocus();
                                etName.setText(KEY_EMPTY);
                                etSurname.setText(KEY_EMPTY);
                                etEkdo.setText(KEY_EMPTY);
                                etMobile.setText(KEY_EMPTY);
                                etTotalMember.setText(KEY_EMPTY);
                                etFatherName.setText(KEY_EMPTY);
                                etEmail.setText(KEY_EMPTY);
                                etDob.setText(KEY_EMPTY);
                                etQualification.setText(KEY_EMPTY);
                                etOccupation.setText(KEY_EMPTY);
                                etDetailOfJob.setText(KEY_EMPTY);
                                etMStatus.setText(KEY_EMPTY);
                                etDateOfMarriage.setText(KEY_EMPTY);
                                etBloodGroup.setText(KEY_EMPTY);
                                etAddress.setText(KEY_EMPTY);
                            }
                            else if (status==1)
                            {
                                showMessage("User not found!","");
                            }
                            else
                            {
                                // Any status other than 0 or 1 is shown as the server's own text.
                                // If the reply has no message key, getString throws and the catch
                                // below handles it.
                                Toast.makeText(getApplicationContext(), response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            // A reply without an integer status ends here; the dialog is already
                            // gone because dismiss runs before parsing.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Display error message whenever an error occurs
                        pDialog.dismiss();
                        // Reached on network or HTTP failures, or when Volley cannot parse the
                        // body as JSON; the dialog is dismissed first so the screen is not left
                        // blocked.
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        //Make the request
        MySingleton.getInstance(this).addToRequestQueue(jsRequest);
    }
    private boolean validateInputs()
    {
        boolean result = true;
        return result;
    }

    /**
     * Sends the id, the client id and all fifteen detail fields as strings, so a blank box is sent
     * as an empty string rather than being left out. On success the form is kept as entered.
     */
    private void updateUser()
    {
        displayUpdateLoader();
        JSONObject request = new JSONObject();
        try
        {
            //Populate the request parameters
            request.put(KEY_USERID, userid);
            request.put(KEY_NAME, userName);
            request.put(KEY_SURNAME, userSurname);
            request.put(KEY_EKDO, userEkdo);
            request.put(KEY_MOBILE, userMobile);
            request.put(KEY_TOTALMEMBER,userTotalMember);
            request.put(KEY_FATHERNAME, userFatherName);
            request.put(KEY_ADDRESS, userAddress);

            request.put(KEY_EMAIL, userEmail);
            request.put(KEY_DOB,userDob);
            request.put(KEY_QUALIFICATION,userQualification);
            request.put(KEY_DETALOFJOB,userDetailOfJob);
            request.put(KEY_MSTATUS,userMStatus);
            request.put(KEY_DATEOFMARRIAGE,userDateOfMarriage);
            request.put(KEY_BLOODGROUP,userBloodGroup);

            request.put(KEY_OCCUPATION,userOccupation);
            // Uses gci rather than clientid; both hold the same value when called from the Update
            // button.
            request.put(KEY_CLIENTID,gci);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JsonObjectRequest jsRequest = new JsonObjectRequest
                (Request.Method.POST, update_url, request, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            // Same status scheme as delete: 0 is updated, 1 is no such member,
                            // anything else is the server message.
                            int status = response.getInt(KEY_STATUS);
                            if (status==0)
                            {
                                showMessage("User information is updated","");
                            }
                            else if (status==1)
                            {
                                showMessage("User not found!","");
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Display error message whenever an error occurs
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        //Make the request
        MySingleton.getInstance(this).addToRequestQueue(jsRequest);
    }

    /**
     * Sends the id and client id. On status 0 it copies fifteen reply fields into the form in the
     * order below. If a key is missing, getString throws part-way, leaving the earlier boxes
     * updated and the later ones unchanged.
     */
    private void searchUser() {
        displayLoader();
        JSONObject request = new JSONObject();
        try
        {
            //Populate the request parameters
            request.put(KEY_USERID, userid);
            request.put(KEY_CLIENTID,clientid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JsonObjectRequest jsRequest = new JsonObjectRequest
                (Request.Method.POST, search_url, request, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            int status = response.getInt(KEY_STATUS);
                            if (status==0)
                            {
                                etName.setText(response.getString("name"));
                                etSurname.setText(response.getString("surname"));
                                etEkdo.setText(response.getString("ekdo"));
                                etMobile.setText(response.getString("mobile"));
                                etTotalMember.setText(response.getString("totalmember"));
                                etFatherName.setText(response.getString("fathername"));
                                etAddress.setText(response.getString("address"));
                                etEmail.setText(response.getString("email"));
                                etDob.setText(response.getString("dob"));
                                etQualification.setText(response.getString("qualification"));
                                etDetailOfJob.setText(response.getString("detailofjob"));
                                etMStatus.setText(response.getString("mstatus"));
                                etDateOfMarriage.setText(response.getString("dateofmarriage"));
                                etBloodGroup.setText(response.getString("bloodgroup"));
                                etOccupation.setText(response.getString("occupation"));
                            }
                            else if (status==1)
                            {
                                // Not found marks the id box with an error and clears every detail
                                // field, so values from an earlier search cannot be mistaken for
                                // this id.
                                etUserId.setError("No Record Found");
                                etUserId.requestFocus();
                                etName.setText(KEY_EMPTY);
                                etSurname.setText(KEY_EMPTY);
                                etEkdo.setText(KEY_EMPTY);
                                etMobile.setText(KEY_EMPTY);
                                etTotalMember.setText(KEY_EMPTY);
                                etFatherName.setText(KEY_EMPTY);
                                etEmail.setText(KEY_EMPTY);
                                etDob.setText(KEY_EMPTY);
                                etQualification.setText(KEY_EMPTY);
                                etOccupation.setText(KEY_EMPTY);
                                etDetailOfJob.setText(KEY_EMPTY);
                                etMStatus.setText(KEY_EMPTY);
                                etDateOfMarriage.setText(KEY_EMPTY);
                                etBloodGroup.setText(KEY_EMPTY);
                                etAddress.setText(KEY_EMPTY);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Display error message whenever an error occurs
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        //Make the request
        MySingleton.getInstance(this).addToRequestQueue(jsRequest);
    }

    /**
     * Every caller passes an empty message, so only the title carries the text. The dialog can
     * also be closed with back or an outside tap.
     */
    public void showMessage(String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is empty because AlertDialog closes itself when the button is pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
