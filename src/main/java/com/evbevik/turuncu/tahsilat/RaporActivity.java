/*
 * Shows the logged-in card's collection receipts for a date range and opens a receipt's detail
 * screen when a row is tapped. onCreate loads today's receipts at once, and the date fields plus
 * the list button let the user request another range. Both paths store the range in baslangic and
 * bitis, set kapsam, and start ReportTask. ReportTask calls TahsilatService off the UI thread,
 * leaves its outcome in the shared fields basarili and tahsilat, then either fills the list
 * through ReportAdapter or shows a toast chosen by kapsam. Every touch also passes through an
 * idle-timeout check that can end the session and return to MainActivity.
 */
package com.evbevik.turuncu.tahsilat;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.evbevik.turuncu.tahsilat.helper.DeviceUtils;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.model.ReceiptSummary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RaporActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView yaziTxt, tahsilatTarih, tahsilatTutar, tahsilatYazi;
    /**
     * Time of the last accepted touch, in epoch milliseconds, which the idle timeout in
     * dispatchTouchEvent measures from.
     */
    long startTime;
    ListView rapList;
    ImageView icon;
    CardView baslik;
    /**
     * Count of back presses; it is only ever incremented, so once the first press has shown the
     * warning, any later press closes the app.
     */
    int sayac = 0;
    /**
     * Set by ReportTask on its background thread and read in onPostExecute; true means the service
     * call returned without throwing.
     */
    public boolean basarili = false;
    TahsilatService tahsilatService;
    EditText baslangicTarih, bitisTarih;
    LinearLayout layout, ly;
    /**
     * Latest service result, written by ReportTask and read both by onPostExecute and, through the
     * adapter, by row clicks.
     */
    ReceiptSummary tahsilat = null;
    FrameLayout listele;
    Calendar calendar;
    SimpleDateFormat simpleDateFormat;
    /**
     * baslangic and bitis hold the range sent to the service as dd.MM.yyyy text; tarih is the last
     * date the picker formatted.
     */
    String tarih, baslangic = "", bitis = "";
    /**
     * Serves two roles: 0 means the idle timer has not started yet, 1 means the default today-only
     * report, and 2 means a user-chosen range. onPostExecute picks its empty-result message from
     * this value.
     */
    int kapsam = 0;



    /**
     * Opens a date picker preset to today and writes the chosen date, as dd.MM.yyyy, into the
     * start field when baslangicMi is true and into the end field otherwise.
     */
    public void showDatePicker(final boolean baslangicMi) {
        calendar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        tarih = simpleDateFormat.format(calendar.getTime());

        int yil = calendar.get(Calendar.YEAR);
        int ay = calendar.get(Calendar.MONTH);
        int gun = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(RaporActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Calendar months are zero-based, the same as DatePicker's month argument, so the
                // value is passed through unchanged.
                calendar.set(year, month, day);
                tarih = simpleDateFormat.format(calendar.getTime());
                if (baslangicMi) {
                    baslangicTarih.setText(tarih);
                } else {
                    bitisTarih.setText(tarih);
                }
            }
        }, yil, ay, gun);
        datePickerDialog.setTitle(getString(R.string.time4));
        // The dialog is passed as its own button listener so the buttons keep its built-in
        // handling, where the positive button reports the chosen date to onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.time2), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.time3), datePickerDialog);
        datePickerDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down, move and up events count as activity; other actions neither reset nor check
        // the timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            if (kapsam == 0) {
                startTime = new Date().getTime();
                kapsam = 1;
            }
            // Session ends after three minutes without touch input
            if ((new Date().getTime() - startTime) > (1000 * 60 * 3)) {
                if (SessionStore.getInstance().isLoggedIn()) {
                    Toast.makeText(getApplicationContext(), "Oturumunuz sonlandırılmıştır.", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    // Sent with new-task and clear-task flags, so MainActivity starts as the only
                    // activity in a fresh task after finishAffinity has closed this one.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    SessionStore.getInstance().logOut();
                    // Consuming the event keeps it from reaching any view of the activity being
                    // closed.
                    return true;
                }
            } else {
                startTime = new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (sayac >= 1) {
            finishAffinity();
        } else {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            sayac++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baslangicTarihi:
                showDatePicker(true);
                break;
            case R.id.bitisTarihi:
                showDatePicker(false);
                break;
            case R.id.listele:
                // Both fields must be filled before a search. Their text is sent as typed, with no
                // comparison between start and end.
                if (baslangicTarih.getText().length() == 0 || bitisTarih.getText().length() == 0) {
                    Snackbar s = Snackbar.make(v, "Lütfen tarih giriniz!", Snackbar.LENGTH_LONG);
                    s.setAction("Action", null);
                    s.show();
                } else {
                    baslangic = baslangicTarih.getText().toString();
                    bitis = bitisTarih.getText().toString();
                    // Marks this as a user-chosen range, so an empty result gets the range message
                    // instead of the today message.
                    kapsam = 2;
                    new ReportTask().execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("TAHSİLAT RAPORLARI");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        DeviceUtils.applyToolbarFont(toolbar);
        startTime = new Date().getTime();
        yaziTxt = (TextView) findViewById(R.id.yazi);
        listele = (FrameLayout) findViewById(R.id.listele);
        tahsilatYazi = (TextView) findViewById(R.id.tahsilatYazi);
        tahsilatTarih = (TextView) findViewById(R.id.tahsilatTarih);
        tahsilatTutar = (TextView) findViewById(R.id.tahsilatTutar);
        baslangicTarih = (EditText) findViewById(R.id.baslangicTarihi);
        bitisTarih = (EditText) findViewById(R.id.bitisTarihi);
        layout = (LinearLayout) findViewById(R.id.baslangicLayout);
        ly = (LinearLayout) findViewById(R.id.ly);
        LinearLayout layoutLast = (LinearLayout) findViewById(R.id.bitisLayout);
        baslik = (CardView) findViewById(R.id.baslik);
        rapList = (ListView) findViewById(R.id.tahsilatRaporList);
        icon = (ImageView) findViewById(R.id.icon);
        // Posted so it runs after layout, when ly has a measured height. The icon and label each
        // get a third of it, for example 0.33 * 600 px = 198 px.
        ly.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.height = (int) (0.33 * ly.getHeight());
                ViewGroup.LayoutParams layoutParams2 = yaziTxt.getLayoutParams();
                layoutParams2.height = (int) (0.33 * ly.getHeight());
            }
        });
        // Indexes up to 4 are read, so the session's font list must hold at least five typefaces.
        yaziTxt.setTypeface(SessionStore.getInstance().getFontList().get(2));
        baslangicTarih.setTypeface(SessionStore.getInstance().getFontList().get(0));
        bitisTarih.setTypeface(SessionStore.getInstance().getFontList().get(0));
        tahsilatYazi.setTypeface(SessionStore.getInstance().getFontList().get(4));
        tahsilatTarih.setTypeface(SessionStore.getInstance().getFontList().get(3));
        tahsilatTutar.setTypeface(SessionStore.getInstance().getFontList().get(3));
        listele.setOnClickListener(this);
        layout.setOnClickListener(this);
        baslangicTarih.setOnClickListener(this);
        bitisTarih.setOnClickListener(this);
        rapList.setOnItemClickListener(this);
        // On a normal start both fields are empty, so the first report covers today only. Start
        // and end are the same date, and kapsam becomes 1.
        if (baslangicTarih.getText().length() == 0 && bitisTarih.getText().length() == 0) {
            SimpleDateFormat simpleDateFormat = null;
            simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            baslangic = simpleDateFormat.format(Calendar.getInstance().getTime());
            bitis = baslangic;
            kapsam = 1;
        }
        // Runs in every case, so the screen loads a report without waiting for user input.
        new ReportTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list the adapter shows, which a later failed search leaves in place.
        SessionStore.getInstance().setCustomerName(((ReportAdapter) parent.getAdapter()).report.getItems().get(position).getReceiptId());
        // "Deger" = "1" goes to DekontActivity along with the receipt id, which is passed through
        // SessionStore and not through the intent.
        Bundle bundle = new Bundle();
        bundle.putString("Deger", "1");
        Intent i = new Intent(getApplicationContext(), DekontActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Shows one row per receipt item from the ReceiptSummary it was built with. A new search
     * builds a new adapter instead of changing this one.
     */
    public class ReportAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ReceiptSummary report;

        public ReportAdapter(Context context, ReceiptSummary report) {
            this.inflater = LayoutInflater.from(context);
            this.report = report;
        }

        /**
         * Returns the position boxed as an Integer, not the receipt. Callers needing the item read
         * report directly, as onItemClick does.
         */
        public Object getItem(int item) {
            return Integer.valueOf(item);
        }

        public long getItemId(int item) {
            return item;
        }

        public int getCount() {
            // A summary whose item list is null shows as an empty list instead of failing.
            if (this.report.getItems() != null) {
                return this.report.getItems().size();
            }
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View group = view;
            if (group == null) {
                // A recycled row is reused as is, and only its text and fonts are reset. Inflating
                // with a null parent means the root's layout parameters from the XML are not
                // applied.
                group = this.inflater.inflate(R.layout.tahsilat_layout, null);
            }

            TextView txt = group.findViewById(R.id.raporTxt1);
            // Date and paid amount are shown as the service returned them; no formatting happens
            // here.
            txt.setText(this.report.getItems().get(position).getDate());
            TextView price = group.findViewById(R.id.raporTxt2);
            price.setText(this.report.getItems().get(position).getPaidAmount());

            txt.setTypeface(SessionStore.getInstance().getFontList().get(0));
            price.setTypeface(SessionStore.getInstance().getFontList().get(3));
            return group;
        }
    }

    private class ReportTask extends AsyncTask<Void, Void, ReceiptSummary> {
        Dialog progressDialog;

        /**
         * Runs off the UI thread and reads baslangic, bitis and the session card number at that
         * moment. Results go into activity fields, not just the return value.
         */
        @Override
        protected ReceiptSummary doInBackground(Void... params) {
            try {
                tahsilatService = new TahsilatService();
                // Set before the call, so any exception from building the service or fetching the
                // list turns it back to false.
                basarili = true;
                String cardNumber = SessionStore.getInstance().getCardNumber();
                tahsilat = new ReceiptSummary();
                tahsilat = tahsilatService.getTransactionList(cardNumber, baslangic, bitis);

            } catch (Exception e) {
                basarili = false;
                e.printStackTrace();
                return null;
            }
            return tahsilat;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        protected void onPostExecute(ReceiptSummary tahsilat) {
            // The dialog is created in onPreExecute, so it exists whenever this runs.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (basarili) {
                // An answer that cannot be read shows as an empty result.
                if (RaporActivity.this.tahsilat != null && RaporActivity.this.tahsilat.getItems().size() != 0) {
                    baslik.setVisibility(View.VISIBLE);
                    rapList.setVisibility(View.VISIBLE);
                    rapList.setAdapter(new ReportAdapter(RaporActivity.this, RaporActivity.this.tahsilat));
                } else {
                    baslik.setVisibility(View.GONE);
                    rapList.setVisibility(View.GONE);
                    Toast toast = null;
                    // For the default report, the message shows the current date, recomputed here
                    // rather than taken from baslangic. Any kapsam other than 1 or 2 gets no
                    // message.
                    if (kapsam == 1) {
                        SimpleDateFormat simpleDateFormat = null;
                        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        String tarihi = simpleDateFormat.format(Calendar.getInstance().getTime());
                        toast = Toast.makeText(RaporActivity.this.getApplicationContext(), tarihi + " tarihine ait tahsilat bilginiz bulunmamaktadır!", Toast.LENGTH_LONG);
                    } else if (kapsam == 2) {
                        toast = Toast.makeText(getApplicationContext(), "Bu tarih aralığında tahsilat bilginiz bulunmamaktadır!", Toast.LENGTH_LONG);
                    }
                    if (toast != null) {
                        toast.show();
                    }
                }
            } else {
                // On failure, the list and header keep their previous visibility and adapter.
                Toast toast = null;
                toast = Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(RaporActivity.this);
            progressDialog.setTitle("");
            // Android requires window features to be requested before setContentView, so this
            // order must stay.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.servisdialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside tap can close the dialog, so the screen stays blocked
            // until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // If the session ended while this screen was stopped, the user is sent to MainActivity in
        // a cleared task instead of seeing stale data.
        if (!SessionStore.getInstance().isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
