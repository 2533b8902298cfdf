/*
 * Shows an account settings form for the session's card number and lets the user edit and save it.
 * onCreateView binds the views, applies fonts from SessionStore's font list, wires the touch and
 * focus listeners, and then starts LoadTahsilatTask. That task fetches settings on a background
 * thread and fills the fields. Tapping the update frame starts SendTahsilatTask, which reads the
 * fields back and sends them. Both tasks show a non-cancellable progress dialog and report results
 * through toasts. They share the service, dataLoaded, sendStarted, tahsilatInfo and firstLoad
 * fields with the fragment, and the fourth field is filled from a list dialog instead of the soft
 * keyboard.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;
import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.model.MerchantInfo;

/**
 * Form of five text fields and one check box. It is filled from getAccountSettings for the session
 * user and written back through updateSettings when updateLayout is tapped.
 */
public class TahsilatFragment extends Fragment {
	EditText  firstEdit,secondEdit,thirdEdit,fourthEdit,fifthEdit;
	TextView  firstLabel,secondLabel,thirdLabel,fourthLabel,fifthLabel,seventhLabel,messageText;
	CheckBox  paidCheckBox;
	ImageView  iconView;
	LinearLayout   formLayout;
	FrameLayout  updateLayout;
	TahsilatService   service;
	/**
	 * Backs LanguageAdapter, so the language dialog lists one row per entry; with one element it
	 * offers a single choice.
	 */
	String[] languages = new String[]{"Türkçe"};
	/**
	 * dataLoaded is set true before getAccountSettings runs and is cleared only when it throws. A
	 * null result therefore still counts as loaded and gives the "could not access" toast rather
	 * than a retry.
	 */
	public boolean  dataLoaded = false,sendStarted = false;
	MerchantInfo  tahsilatInfo = null;
	/**
	 * Stays true until the first load result arrives. This lets a first load that threw be retried
	 * automatically once; a second failure only shows a toast.
	 */
	boolean firstLoad = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		final View modelView = inflater.inflate(R.layout.fragment_tahsilat,
				container, false);
		updateLayout = (FrameLayout) modelView
				.findViewById(R.id.guncelle);
		
		firstEdit =   (EditText) modelView.findViewById(R.id.tahsilatEdit1);
		secondEdit =  (EditText) modelView.findViewById(R.id.tahsilatEdit2);
		thirdEdit =  (EditText) modelView.findViewById(R.id.tahsilatEdit3);
		fourthEdit =  (EditText) modelView.findViewById(R.id.tahsilatEdit4);
		fifthEdit =  (EditText) modelView.findViewById(R.id.tahsilatEdit5);
		
		
		firstLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt1);
		secondLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt2);
		thirdLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt3);
		fourthLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt4);
		fifthLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt5);
		seventhLabel = (TextView) modelView.findViewById(R.id.tahsilatTxt7);
		messageText= (TextView) modelView.findViewById(R.id.yazi);
		
		paidCheckBox = (CheckBox) modelView.findViewById(R.id.tahsilatCheck2);
		iconView = (ImageView) modelView.findViewById(R.id.icon);
		
		
		
		
		formLayout = (LinearLayout) modelView.findViewById(R.id.ly);
		// Size the icon and message to a third of the form's height once it is laid out
		formLayout.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = iconView.getLayoutParams();
				// The posted runnable runs after layout, so getHeight is real here; a form 900 px
				// tall gives (int)(900 * .33) = 297 px for both the icon and the message.
				params.height = (int) (formLayout.getHeight()* .33);
				ViewGroup.LayoutParams textParams  = messageText.getLayoutParams();
				textParams.height = (int) (formLayout.getHeight()* .33);
			}
		}); 
		
		
		// Font list indexes used here: 3 for edit fields and dialog rows, 0 for labels, 2 for the
		// message text.
		firstEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
		secondEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
		thirdEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
		fourthEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
		fifthEdit.setTypeface(SessionStore.getInstance().getFontList().get(3));
		
		
		firstLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		secondLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		thirdLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		fourthLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		fifthLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		seventhLabel.setTypeface(SessionStore.getInstance().getFontList().get(0));
		
		messageText.setTypeface(SessionStore.getInstance().getFontList().get(2));
		
		

		
		
		
		
		
		
		// Both a click and a gain of focus hide the soft keyboard and open the language dialog, so
		// this field's value normally comes from the list.
		fourthEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(fourthEdit.getWindowToken(), 0);
				showLanguageDialog();
				
			}
		});
		fourthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(fourthEdit.getWindowToken(), 0);
					showLanguageDialog();
				}
				else
				{
					// Losing focus just clears it again; the same pattern is used on the first
					// three fields.
					fourthEdit.clearFocus();
				}
			}
		});
		
		fifthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// The keyboard is shown after a 100 ms delay rather than at once. This field
					// gets focus programmatically after a language is picked in
					// showLanguageDialog.
					fifthEdit.postDelayed(new Runnable() {
			               @Override
			               public void run() {
			                   InputMethodManager keyboardManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			                   keyboardManager.showSoftInput(fifthEdit, 0);
			               }
			           }, 100);
				}
				
			}
		});
		
		
		
		
		
		firstEdit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// With configuration value 1 it only requests focus from touch; otherwise it also
				// requests focus and toggles the soft keyboard.
				if (getResources().getConfiguration().hardKeyboardHidden == 1) {
					v.requestFocusFromTouch();
				} else {
					v.requestFocus();
					InputMethodManager keyboard = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.toggleSoftInput(2,InputMethodManager.SHOW_IMPLICIT);
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles it
				// normally (cursor placement, selection).
				return false;
			}
		});
		
		firstEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
							firstEdit.clearFocus();
					}
				});
				
				secondEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
							secondEdit.clearFocus();
					}
				});
				
				
				thirdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
							thirdEdit.clearFocus();
					}	
				});
				
				
				
				updateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap creates a new task because an AsyncTask instance can execute
						// only once.
						new SendTahsilatTask().execute();
						
					}
				});
				
				
				
				// Loading starts as soon as the view is created, so the fields are blank until
				// onPostExecute fills them.
				new LoadTahsilatTask().execute();
		
		
		
		
		return modelView;
	}
	
	
	
	
	
	
	
	private  class LoadTahsilatTask extends AsyncTask<Void,Void,MerchantInfo> {
		Dialog progressDialog;
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();		            
	            // Built on the UI thread in onPreExecute, before doInBackground starts. It can't
	            // be cancelled by touch or back, so onPostExecute is the only place it is
	            // dismissed.
	            progressDialog = new Dialog(getActivity());
	            progressDialog.setTitle("");
	            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            progressDialog.setContentView(R.layout.servisdialog);
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setCancelable(false);

	        	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				progressDialog.show();
		 }
		@Override
		protected MerchantInfo doInBackground(Void... arg0) {
			
			try
			{
				// A fresh service is created per call and stored in the shared field, replacing
				// whatever the other task left there.
				service = new TahsilatService();
				
				dataLoaded = true;
	    	
				String cardNumber = SessionStore.getInstance().getCardNumber();
				// The result is kept in the shared tahsilatInfo field, which onPostExecute reads
				// instead of its result parameter.
				tahsilatInfo = service.getAccountSettings(cardNumber);
				if(tahsilatInfo == null)
					return null;
				return tahsilatInfo;
			}
			catch(Exception e)
			{	dataLoaded = false;
				e.printStackTrace();
				return null;
			}
			
		
			
		}
		
		@Override
		protected void onPostExecute(MerchantInfo result) {
			     
			// The progress dialog cannot be cancelled by the user, so it has to be dismissed here
			// on every path, unless the screen and its dialog went while the call ran.
			if (getActivity() == null)
				return;
			if (progressDialog.isShowing())
	            progressDialog.dismiss();
			// Three outcomes: loaded with data fills the form, loaded with null shows an access
			// error, and an exception leads to a retry or a connection error.
			if(dataLoaded)
			{
				if(tahsilatInfo == null )
				{
					Toast.makeText(getActivity(), "Bilgilerinize erişilemedi!",
							Toast.LENGTH_LONG).show();
					firstLoad = false;
				}
				else  
				{
					firstLoad = false;
					firstEdit.setText(tahsilatInfo.getCompanyTitle());
					secondEdit.setText(tahsilatInfo.getGsm());
					thirdEdit.setText(tahsilatInfo.getEmail());
					fourthEdit.setText(tahsilatInfo.getLanguage());
					fifthEdit.setText(tahsilatInfo.getWebsite());
					// The server's contact flag is "1" for checked; null or any other value
					// unchecks the box, matching the "1"/"0" sent by SendTahsilatTask.
					if(tahsilatInfo.getContact() != null && tahsilatInfo.getContact().equals("1"))
						paidCheckBox.setChecked(true);
					else
						paidCheckBox.setChecked(false);
				}
			}
			else
			{	
				// Retry once on the first failed load
				if(firstLoad)
				{
					firstLoad = false;
					// A new instance is needed for the retry, since this one has already executed.
					new LoadTahsilatTask().execute();
				}
				else
				Toast.makeText(getActivity(),
						"Bağlantı kurulamadı, Lütfen tekrar deneyin",
						Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	private  class SendTahsilatTask extends AsyncTask<Void,Void,Object> {
		Dialog progressDialog;
		/**
		 * Holds the last response string; it is assigned together with the return value in
		 * doInBackground.
		 */
		String result = "";
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();		            
	            progressDialog = new Dialog(getActivity());
	            progressDialog.setTitle("");
	            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            progressDialog.setContentView(R.layout.servisdialog);
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setCancelable(false);

	        	progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				progressDialog.show();
		 }
		@Override
		protected Object doInBackground(Void... arg0) {
			
			try
			{
				// Cleared only in the catch block. A completed updateSettings call leaves it true,
				// even if the call returned null, which onPostExecute shows as a failed connection.
				sendStarted = true;
	    	
				String cardNumber = SessionStore.getInstance().getCardNumber();
				// The form is read as plain strings at send time, so whatever the user typed, or
				// the last load filled in, is what gets sent.
				String companyTitle = firstEdit.getText().toString();
				String gsm = secondEdit.getText().toString();
				String email = thirdEdit.getText().toString();
				String language = fourthEdit.getText().toString();
				String website = fifthEdit.getText().toString();
				String contact = paidCheckBox.isChecked()?"1":"0";
				
				
				service = new TahsilatService();
				
				
				
					// Sends the form values after the fixed string "Tahsilat", followed by five
					// empty strings, and returns the raw response for onPostExecute to parse.
					return result = service.updateSettings(cardNumber, "Tahsilat",companyTitle,gsm,email,language,website,contact,
						"","","","","");
				}
			catch(Exception e)
			{
				sendStarted = false;
				DebugLog.debug(e.toString());
				e.printStackTrace();
				return null;
			}
			
		
			
		}
		
		@Override
		protected void onPostExecute(Object result) {
			     
			
			if (getActivity() == null)
				return;
			if (progressDialog.isShowing())
	            progressDialog.dismiss();
			if(sendStarted && result != null)
			{
				// Response is "status#message"
				String[]  result2 = result.toString().split("\\#");
				// Both status branches behave the same: a toast with the message part, but only
				// when the split gives exactly two parts. For example "1#abc" shows "abc", while
				// "1#a#b" gives three parts and shows nothing.
				if(result2[0].equals("0"))
				{
					if(result2.length != 2)
						return;
				Toast.makeText(TahsilatFragment.this.getActivity(), result2[1],
						Toast.LENGTH_LONG).show();
				}
				else
				{
					if(result2.length != 2)
						return;
				Toast.makeText(TahsilatFragment.this.getActivity(), result2[1],
						Toast.LENGTH_LONG).show();
					
				}
			}
			else
			{	
				
			// Reached when updateSettings threw, which cleared sendStarted, or when it returned
			// null.
			Toast.makeText(getActivity(),
					"Bağlantı kurulamadı, Lütfen tekrar deneyin",
					Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	
	
	
	
	
	/**
	 * Supplies rows for the language dialog from the languages array; getItem and getItemId both
	 * return the row position.
	 */
	private class LanguageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public LanguageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return languages.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {

			// Text and font are set only when a row is inflated; a recycled view is returned as it
			// is.
			if (view == null) 
			{
				view = inflater.inflate(R.layout.ekleitem, null);
				TextView textView = (TextView) view
						.findViewById(R.id.textView4);
				textView.setTypeface(SessionStore.getInstance().getFontList().get(3));
				textView.setText(languages[position]);;
			}

			return view;
		}
	}
	
	
	/**
	 * Builds an AlertDialog around a ListView fed by LanguageAdapter. Picking a row copies that
	 * row's text into the fourth field, closes the dialog and moves focus to the fifth field,
	 * whose focus listener then shows the keyboard.
	 */
	public void showLanguageDialog() {
		AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
		alert.setTitle("");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		final ListView listView = new ListView(getActivity());
		listView.setDivider(new ColorDrawable(0xFFFFFF));
		listView.setAdapter(new LanguageAdapter());
		layout.addView(listView);
		final AlertDialog dialog = alert;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// The text is taken from the clicked row's view rather than from the languages
				// array, so it matches exactly what was displayed.
				fourthEdit
						.setText(((TextView) view.findViewById(R.id.textView4))
								.getText());
				dialog.dismiss();
				fifthEdit.requestFocus();
			
			}
		});

		alert.setView(layout);
		alert.show();

	}
}
