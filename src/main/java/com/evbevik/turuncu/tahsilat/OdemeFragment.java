/*
 * Shows and edits a user's payment settings: a transfer card number, a bank account number, two
 * flags and one of three commission-payer types. When the view is built, the fragment looks up its
 * widgets, applies fonts from SessionStore, wires the inputs and starts LoadBillingTask. That task
 * fetches the settings for the session card number through TahsilatService and fills the form. The
 * update button starts SaveBillingTask, which sends the form through updateSettings and, on
 * success, copies values into SessionStore. Both tasks show a dialog that cannot be cancelled
 * while they run, and they share requestOk to tell onPostExecute whether the call threw.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.model.BillingInfo;

public class OdemeFragment extends Fragment {

    /**
     * Each click starts a fresh SaveBillingTask.
     */
    FrameLayout updateButton;

    EditText cardNumberEdit;
    EditText accountNumberEdit;

    TextView paymentLabel1;
    TextView paymentLabel2;
    TextView paymentLabel3;
    TextView paymentLabel4;
    TextView paymentLabel5;
    TextView paymentLabel6;
    TextView paymentLabel7;

    TextView descriptionText;

    CheckBox firstCheckBox;
    CheckBox secondCheckBox;

    /**
     * These three buttons are handled as one group: the listeners set up in onCreateView uncheck
     * the other two whenever one becomes checked.
     */
    RadioButton muvRadio;
    RadioButton avRadio;
    RadioButton tos3Radio;

    ImageView iconImage;
    LinearLayout layoutContainer;

    /**
     * Shared by both tasks. Each task sets it to true before its service call and to false if the
     * call throws, and onPostExecute reads it to choose between the result path and the
     * connection-error path.
     */
    public boolean requestOk=false;

    /**
     * Replaced by a new TahsilatService each time either task runs in the background.
     */
    TahsilatService paymentClient;
    /**
     * Holds the last loaded settings. It is null before the first load and after a load that
     * returned null or threw.
     */
    BillingInfo billingInfo=null;

     /**
      * Allows exactly one automatic reload after a failed load. Any finished load clears it,
      * whether it failed or succeeded.
      */
     boolean retryPending=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_odeme, container, false);

        updateButton=(FrameLayout)rootView.findViewById(R.id.guncelle);


        cardNumberEdit=(EditText)rootView.findViewById(R.id.odemeEdit1);
        accountNumberEdit=(EditText)rootView.findViewById(R.id.odemeEdit2);

        paymentLabel1=(TextView)rootView.findViewById(R.id.odemeTxt1);
        paymentLabel2=(TextView)rootView.findViewById(R.id.odemeTxt2);
        paymentLabel3=(TextView)rootView.findViewById(R.id.odemeTxt3);
        paymentLabel4=(TextView)rootView.findViewById(R.id.odemeTxt4);
        paymentLabel5=(TextView)rootView.findViewById(R.id.odemeTxt5);
        paymentLabel6=(TextView)rootView.findViewById(R.id.odemeTxt6);
        paymentLabel7=(TextView)rootView.findViewById(R.id.odemeTxt7);

        descriptionText =(TextView)rootView.findViewById(R.id.yazi);

        firstCheckBox=(CheckBox)rootView.findViewById(R.id.odemeCheck1);
        secondCheckBox=(CheckBox)rootView.findViewById(R.id.odemeCheck2);

        muvRadio=(RadioButton)rootView.findViewById(R.id.odemeRadio1);
        avRadio=(RadioButton)rootView.findViewById(R.id.odemeRadio2);
        tos3Radio=(RadioButton)rootView.findViewById(R.id.odemeRadio3);

        iconImage=(ImageView)rootView.findViewById(R.id.icon);

        layoutContainer=(LinearLayout)rootView.findViewById(R.id.ly);

        // The runnable is posted so it runs after layout, when getHeight is known. For example, a
        // container height of 900 px gives 0.33 * 900 = 297 px for both the icon and the text.
        layoutContainer.post(new Runnable() {
            @Override
            public void run() {

                iconImage.getLayoutParams().height=(int) (0.33*layoutContainer.getHeight());
                descriptionText.getLayoutParams().height=(int) (0.33*layoutContainer.getHeight());

            }
        });



        // The font list is read by position: index 3 for the two inputs, 0 for the labels and 2
        // for the description.
        cardNumberEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
        accountNumberEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
        paymentLabel1.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel2.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel3.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel4.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel5.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel6.setTypeface(SessionStore.getInstance().getFontList().get(0));
        paymentLabel7.setTypeface(SessionStore.getInstance().getFontList().get(0));
        descriptionText.setTypeface(SessionStore.getInstance().getFontList().get(2));




        // If a hardware keyboard is open, the touch only takes focus. Otherwise the field takes
        // focus and the soft keyboard is toggled.
        cardNumberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                    //hardware keyboard open
                    v.requestFocusFromTouch();

                } else {

                    //hardware keyboard closed
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                }


                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch, for example to place the cursor.
                return false;
            }
        });

        // On focus loss, the field calls clearFocus on itself.
        cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {

                    cardNumberEdit.clearFocus();
                }
            }
        });

        accountNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {

                    accountNumberEdit.clearFocus();
                }
            }
        });

        // Unchecking a button fires its listener with isChecked false, which does nothing, so the
        // three listeners never call each other in a loop.
        muvRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    avRadio.setChecked(false);
                    tos3Radio.setChecked(false);
                }

            }
        });

        avRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {

                    muvRadio.setChecked(false);
                    tos3Radio.setChecked(false);
                }
            }
        });

        tos3Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {

                    muvRadio.setChecked(false);
                    avRadio.setChecked(false);
                }
            }
        });


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An AsyncTask instance can execute only once, so each click creates a new one.
                new SaveBillingTask().execute();
            }
        });

        // The form is loaded as soon as the view is created.
        new LoadBillingTask().execute();

        return rootView;
    }

    /**
     * Fetches the settings and fills the form. The dialog is built in onPreExecute, the service
     * call runs off the UI thread, and onPostExecute applies the result or retries.
     */
    private class LoadBillingTask extends AsyncTask<Void, Void, BillingInfo> {

        Dialog progressDialog;

        @Override
        protected BillingInfo doInBackground(Void... params) {

            try {

                paymentClient = new TahsilatService();
                // This is set before any call that can throw, so the catch block is the only path
                // that leaves it false.
                requestOk = true;

                String cardNumber = SessionStore.getInstance().getCardNumber();

                // The result is stored in the field, and onPostExecute reads the field rather than
                // its parameter; both hold the same object.
                billingInfo = paymentClient.getPaymentSettings(cardNumber);

                if ((billingInfo == null)) {
                    return null;
                } else
                    return billingInfo;

            } catch (Exception ex) {

                requestOk = false;
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(BillingInfo result) {


            // left while the call ran: the screen and its dialog are gone
            if (getActivity() == null)
                return;
            // The dialog is dismissed before any toast or form update, on both the success and the
            // failure paths.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null billingInfo with requestOk true means the server answered with no data. This
            // case shows a message and is not retried.
            if (requestOk) {


                if (billingInfo == null) {
                    Toast.makeText(getActivity(), "Bilgilerinize erişilemedi!", Toast.LENGTH_LONG).show();
                    retryPending = false;

                } else {

                    retryPending = false;
                    cardNumberEdit.setText(billingInfo.getTransferCardNumber());
                    accountNumberEdit.setText(billingInfo.getBankIban());

                    // A value of exactly 16 characters for the card, or 26 for the account, locks
                    // that field against editing. Values of any other length stay editable.
                    if (billingInfo.getTransferCardNumber().length() == 16)
                    {

                        cardNumberEdit.setEnabled(false);
                    }
                    if (billingInfo.getBankIban().length() == 26)
                        accountNumberEdit.setEnabled(false);


                    // A flag is checked only when the server sends exactly "1". Null or any other
                    // value unchecks it.
                    if ((billingInfo.getTransferBank() != null) && billingInfo.getTransferBank().equals("1"))
                        secondCheckBox.setChecked(true);

                    else
                        secondCheckBox.setChecked(false);

                    if ((billingInfo.getInstallment() != null) && billingInfo.getInstallment().equals("1"))
                        firstCheckBox.setChecked(true);

                    else
                        firstCheckBox.setChecked(false);


                    // Checking a radio button here also fires its listener, which unchecks the
                    // other two. A null or unknown value leaves all three as they were.
                    if((billingInfo.getCommissionPayer()!=null)&&billingInfo.getCommissionPayer().equals("MUV"))
                        muvRadio.setChecked(true);
                    else if((billingInfo.getCommissionPayer()!=null)&&billingInfo.getCommissionPayer().equals("AV"))
                        avRadio.setChecked(true);
                    else if((billingInfo.getCommissionPayer()!=null)&&billingInfo.getCommissionPayer().equals("TOS3"))
                        tos3Radio.setChecked(true);

                }
            } else {

                // Trace: the first call throws, so retryPending is still true; it is set to false
                // and a second task starts. If the second call also throws, the toast is shown.
                if(retryPending)
                {
                    retryPending=false;
                    new LoadBillingTask().execute();
                }


                else
                    Toast.makeText(getActivity(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }
        }//==onPostExecute

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog is built on the UI thread with the current activity and stays until
            // onPostExecute dismisses it, because it cannot be cancelled by touch or the back key.
            progressDialog = new Dialog(getActivity());
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();// display the dialog
        }
    }// ==LoadBillingTask

    /**
     * Sends the current form through updateSettings. The server reply is a string, and
     * onPostExecute splits it on '#' into a status and an optional message.
     */
    private class SaveBillingTask extends AsyncTask<Object, Object, Object> {

        String result = "";

        Dialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {

            try {

                requestOk = true;

                String cardNumber = SessionStore.getInstance().getCardNumber();
                String transferCardNumber = cardNumberEdit.getText().toString();
                String bankIban = accountNumberEdit.getText().toString();
                // The flags are encoded as "1" or "0", the same encoding the load path reads back.
                String transferBank = secondCheckBox.isChecked()? "1" : "0";
                String installment = firstCheckBox.isChecked()? "1" : "0";

               // If no radio button is checked, "MUV" is sent.
               String commissionPayer = "MUV";

                if (muvRadio.isChecked())
                    commissionPayer = "MUV";
                else if(avRadio.isChecked())
                    commissionPayer = "AV";
                else if(tos3Radio.isChecked())
                    commissionPayer = "TOS3";


                paymentClient=new TahsilatService();

                // Arguments are positional and must stay in the order updateSettings declares.
                result = paymentClient.updateSettings(cardNumber, "Odeme", "", "", "", "", "", "", transferCardNumber, bankIban, transferBank, installment, commissionPayer);
                return result;

            } catch (Exception ex) {

                requestOk = false;
                DebugLog.debug(ex.toString());
                ex.printStackTrace();
                return  null;
            }


        }

        @Override
        protected void onPostExecute(Object value) {


            if (getActivity() == null)
                return;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null value can only come from the catch block, which also clears requestOk. Both
            // cases show the connection message.
            if (requestOk && value != null) {

                // For example, a reply "0#text" becomes ["0", "text"]: the failure branch is taken
                // and "text" is shown. A reply with no '#' gives one element, so no toast appears.
                String[] arr=value.toString().split("\\#");

                // Only a first part exactly equal to "0" counts as failure. Any other first part,
                // empty included, is treated as success.
                if(arr[0].equals("0")) {// yani başarısız olmuşsa


                    if(arr.length==2)
                        Toast.makeText(getActivity(), arr[1], Toast.LENGTH_LONG).show();

                }

                else
                {
                    // On success, the card field text is stored as the transfer card and the chosen
                    // type as the commission payer. If no radio button is checked, no type is
                    // stored.
                    SessionStore.getInstance().setTransferCardNo(cardNumberEdit.getText().toString());

                    if (muvRadio.isChecked())
                        SessionStore.getInstance().setCommissionPayer("MUV");
                    else if(avRadio.isChecked())
                        SessionStore.getInstance().setCommissionPayer("AV");
                    else if(tos3Radio.isChecked())
                        SessionStore.getInstance().setCommissionPayer("TOS3");

                    // A message is shown only when the reply has exactly two parts. A reply like
                    // "1#a#b" shows nothing.
                    if(arr.length==2)
                        Toast.makeText(getActivity(), arr[1], Toast.LENGTH_LONG).show();
                }


            }
            else
                Toast.makeText(getActivity(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
        }//==onPostExecute

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // This dialog is set up the same way as the one in LoadBillingTask.
            progressDialog = new Dialog(getActivity());
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();// display the dialog
        }
    }// ==SaveBillingTask
}
