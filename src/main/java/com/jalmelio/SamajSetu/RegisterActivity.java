/*
 * Collects a member's registration details from a form, checks that the required ones are
 * non-blank, and posts them as one JSON object to a remote registration endpoint through the
 * shared Volley request queue. The client name and id arrive as intent extras. The id picks the
 * logo image, is sent with the registration and is passed back when returning to SearchActivity. A
 * register click first copies the trimmed text of every field into the string fields;
 * validateInputs and registerUser then both read those snapshots, so that copy must happen before
 * either runs. The server's status value decides whether the form is cleared, a duplicate id is
 * reported, or the server's own message is shown.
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

public class RegisterActivity extends AppCompatActivity {

    public String url;
    public TextView orgName;
    /**
     * Client name shown in the heading, read from the "globalClientName" extra in onCreate and
     * handed back unchanged by the back button.
     */
    public String gcn;
    /**
     * Client id from the "globalClientId" extra; it names the logo file, becomes clientid in the
     * request and is forwarded on back navigation.
     */
    public String gci;
    private EditText etUserId, etName, etSurname, etEkdo, etMobile, etTotalMember,
            etFatherName, etOccupation, etMStatus, etDateOfMarriage, etDob, etAddress,
            etQualification, etEmail, etDetailOfJob, etBloodGroup;
    private EditText etPassword, etConfirmPassword;
    private Button btnRegister, btnBack;
    private ImageView imageView;
    private ProgressDialog pDialog;
    private SessionHandler session;

    /**
     * Serves both as the blank value that validateInputs compares against and as the text written
     * into fields to clear them after a successful registration.
     */
    private static final String KEY_EMPTY = "";
    /**
     * JSON key names used in the request body sent by registerUser.
     */
    private static final String KEY_USERID = "userid";
    private static final String KEY_CLIENTID = "clientid";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_EKDO = "ekdo";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";

    /**
     * Keys read from the server's reply rather than written to the request.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TOTALMEMBER = "totalmember";
    private static final String KEY_FATHERNAME = "fathername";
    private static final String KEY_DOB = "dob";
    private static final String KEY_QUALIFICATION = "qualification";
    private static final String KEY_OCCUPATION = "occupation";
    private static final String KEY_DETALOFJOB = "detailofjob";
    private static final String KEY_MSTATUS = "mstatus";
    private static final String KEY_DATEOFMARRIAGE = "dateofmarriage";
    private static final String KEY_BLOODGROUP = "bloodgroup";
    private static final String KEY_ADDRESS = "address";

    /**
     * Snapshots of the form taken on each register click; they stay stale until the next click
     * overwrites them.
     */
    private String userid;
    private String fullName;
    private String userEkdo;
    private String userBloodGroup;
    private String password;
    private String confirmPassword;
    private String userFatherName;

    private String userDob;
    private String userQualification;
    private String userOccupation;
    private String userDetailOfJob;
    private String userMStatus;
    private String userDateOfMarriage;
    private String userTotalMember;

    private String clientid;
    private String userName, userSurname, userEmail, userMobile, userAddress;
    private String register_url = "https://www.member-app.example/member/register.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionHandler(getApplicationContext());
        setContentView(R.layout.activity_register);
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

        btnRegister = findViewById(R.id.btnRegister);
        btnBack = findViewById(R.id.btnBack);

        // Both extras are required: if either key is absent, get returns null and the toString
        // call throws, so the launching intent must always supply them.
        Bundle extras = getIntent().getExtras();
        gcn = extras.get("globalClientName").toString();
        gci = extras.get("globalClientId").toString();

        imageView = findViewById(R.id.imageView1);
        // The logo address is derived from the client id, e.g. an id of "12" gives
        // ".../uploads/2019/03/12.png", and it is loaded into imageView by AsyncTaskLoadImage.
        url = "http://member-app.example/wp-content/uploads/2019/03/" + gci + ".png";
        new AsyncTaskLoadImage(imageView).execute(url);

        orgName = findViewById(R.id.headingText);
        orgName.setText(gcn);

        // Returns to SearchActivity with the same client extras, and finish drops this screen so
        // back does not come here again.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, SearchActivity.class);
                intent.putExtra("globalClientName", gcn);
                intent.putExtra("globalClientId", gci);
                startActivity(intent);
                finish();
            }
        });

        // Every field is read and trimmed before validation, so input made only of spaces becomes
        // "" and fails the blank check like an empty field.
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                clientid = gci; //Setting up globally fetched client id

                // validateInputs stops at the first blank required field, so registerUser, and
                // with it the network call, runs only when all checked fields have text.
                if (validateInputs()) {

                    registerUser();
                }
            }
        });

    }



    /**
     * Display Progress bar while registering
     */
    private void displayLoader() {
        // A new non-cancelable dialog is built on each call, so the user cannot dismiss it; only
        // the response or error listener in registerUser closes it.
        pDialog = new ProgressDialog(RegisterActivity.this);
        pDialog.setMessage("Registering new user.. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }


    /**
     * Sending register data to server
     */
    private void registerUser() {
        // The loader is shown before the request is built and queued, and each of the two Volley
        // callbacks dismisses it exactly once.
        displayLoader();
        JSONObject request = new JSONObject();
        // If any put throws, the trace is printed and the request is still sent with only the keys
        // added so far.
        try {
            //Populate the request parameters
            request.put(KEY_USERID, userid);
            request.put(KEY_NAME, userName);
            request.put(KEY_SURNAME, userSurname);
            request.put(KEY_EKDO, userEkdo);
            request.put(KEY_MOBILE, userMobile);
            request.put(KEY_TOTALMEMBER, userTotalMember);
            request.put(KEY_FATHERNAME, userFatherName);
            request.put(KEY_ADDRESS, userAddress);
            request.put(KEY_EMAIL, userEmail);
            request.put(KEY_DOB, userDob);
            request.put(KEY_QUALIFICATION, userQualification);
            request.put(KEY_OCCUPATION, userOccupation);
            request.put(KEY_DETALOFJOB, userDetailOfJob);
            request.put(KEY_MSTATUS, userMStatus);
            request.put(KEY_DATEOFMARRIAGE, userDateOfMarriage);
            request.put(KEY_BLOODGROUP, userBloodGroup);
            request.put(KEY_CLIENTID, clientid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Create a request
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.POST, register_url, request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing first ensures the loader closes even when reading the reply
                        // below throws.
                        pDialog.dismiss();
                        try {
                            // Status 0 means success: a dialog titled with the result is shown and
                            // every field except the user id is cleared, with focus moved to the
                            // user id field for the next entry.
                            if (response.getInt(KEY_STATUS) == 0) {
                                showMessage("User Successfully Registered!", KEY_EMPTY);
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


                            } else if (response.getInt(KEY_STATUS) == 1) {

                                //User already exists

                                showMessage("UserId already registered!", "");
                                // On status 1 the form is kept as entered and focus goes to the
                                // user id field so only the id needs changing.
                                etUserId.requestFocus();

                            } else {
                                // Any other status shows the reply's message text; if status or
                                // message is missing, getString or getInt throws and the catch
                                // below only prints it.
                                Toast.makeText(getApplicationContext(),
                                        response.getString(KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures also close the loader, then show Volley's error
                        // text as a short toast.
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
        );

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsRequest);
    }


    /**
     * To display a message
     *
     * @param title   dialog title
     * @param message dialog message
     */
    public void showMessage(String title, String message) {


        // Callers pass the result text as title and an empty message, so the dialog shows only a
        // title; being cancelable, it also closes on back or outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        // The empty listener is enough because an AlertDialog's positive button closes the dialog
        // on its own.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    /**
     * Verify user's input details
     */
    private boolean validateInputs() {
        // Checks run in form order and the first blank one gets the error mark and focus, e.g.
        // blank surname and mobile flag only surname until it is filled.
        if (KEY_EMPTY.equals(userid)) {
            etUserId.setError("UserId cannot be empty");
            etUserId.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userName)) {
            etName.setError("Name cannot be empty");
            etName.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userSurname)) {
            etSurname.setError("Surname cannot be empty");
            etSurname.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userEkdo)) {
            etEkdo.setError("Ekdo cannot be empty");
            etEkdo.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userMobile)) {
            etMobile.setError("Mobile Number cannot be empty");
            etMobile.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userTotalMember)) {
            etTotalMember.setError("TotalMember cannot be empty");
            etTotalMember.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userAddress)) {
            etAddress.setError("Address cannot be empty");
            etAddress.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userFatherName)) {
            etFatherName.setError("FatherName cannot be empty");
            etFatherName.requestFocus();
            return false;
        }

        if (KEY_EMPTY.equals(userDob)) {
            etDob.setError("Date of Birth cannot be empty");
            etDob.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userQualification)) {
            etQualification.setError("Qualification cannot be empty");
            etQualification.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userOccupation)) {
            etOccupation.setError("Occupation cannot be empty");
            etOccupation.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userMStatus)) {
            // Marital status is required, but the marriage date is never checked and may be sent
            // blank.
            etMStatus.setError("Marital Status  cannot be empty");
            etMStatus.requestFocus();
            return false;
        }


        if (KEY_EMPTY.equals(userBloodGroup)) {
            etBloodGroup.setError("Blood Group cannot be empty");
            etBloodGroup.requestFocus();
            return false;
        }

        // Reached only when all thirteen checked fields are non-blank; email, job detail and
        // marriage date are optional here.
        return true;
    }


}
