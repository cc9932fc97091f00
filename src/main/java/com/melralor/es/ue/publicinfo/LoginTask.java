/*
 * Sends the login, sign-in help, password restore and registration requests through the inherited
 * task calls, then handles their replies. executeTask stores the action and dispatches to doLogin
 * or doHowToLogin. When the reply arrives, mashupFinishedWithResponse switches on that same stored
 * action to pick which JSON block to parse. A successful login saves the user's data in the app's
 * private preferences and restarts navigation at HomeActivity, a help reply swaps in
 * HowToLoginFragment, and restore or register replies show an alert whose button pops the back
 * stack of the fragment passed to setFragment.
 */
package com.melralor.es.ue.publicinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.es.ue.R;
import com.melralor.es.ue.app.MelralorApp;
import com.melralor.es.ue.home.HomeActivity;
import com.melralor.es.ue.support.SupportModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends MelralorTask {
	/**
	 * Set by executeTask before the request starts and read again when the reply arrives, so both
	 * steps see the same action string.
	 */
	private String action;
	/**
	 * Read only by the OK button of the restore and register alerts, so setFragment must have been
	 * called before that button is pressed.
	 */
	private Fragment fragment;
	/**
	 * Captured from the login params in doLogin and saved verbatim into preferences when the login
	 * succeeds.
	 */
	private String username;
	private String password;

	/**
	 * The progress dialog is built only when showDialog is true; otherwise the inherited dialog
	 * field is left as it was, which is why every dismiss below checks it for null.
	 */
	public LoginTask(Context context, boolean showDialog) {
        super(context);
        if(showDialog){
        	this.dialog = new ProgressDialog(context);
    		dialog.setMessage(getContext().getString(R.string.loading));
    		dialog.setCancelable(false);
        }
        
    }
	
	/**
	 * Keeps the credentials for the reply handler, then starts the call; the dialog is dismissed
	 * here only when callLogin returns false.
	 */
	public boolean doLogin(String endpoint,HashMap<String, Object> params){
		
		 // Both values must be Strings or the cast throws; a missing key gives null, which is
		 // later stored as is.
		 username = (String) params.get("username");
		 password = (String) params.get("password");
		
		if(this.callLogin(endpoint, params)){
			return true;
		}else if(this.dialog != null){
			this.dialog.dismiss();
		}
		
		return false;
	}
	
	/**
	 * Same shape as doLogin but through callMashup and without capturing fields; executeTask uses
	 * it for the help, restore and register actions alike.
	 */
	public boolean doHowToLogin(String endpoint, HashMap<String, Object> params){
		
		if(this.callMashup(endpoint,params)){
			return true;
		}else if(this.dialog != null){
			this.dialog.dismiss();
		}
		
		return false;
	}
	
	
	@Override
	public void mashupFinishedWithResponse(Object response) throws MelralorException {
		super.mashupFinishedWithResponse(response);
		
		// Branches on the action stored by executeTask; any other action falls to the empty
		// default.
		switch (action) {
		case "ACTION_LOGIN":
			try {
				// In org.json, getJSONObject throws JSONException for an absent key, so a reply
				// without loginResponse ends in the catch below with the default error toast.
				JSONObject jsonLR = this.response.getJSONObject("loginResponse");
				if (jsonLR != null) {
					String status = jsonLR.getString("status");
					switch (status) {
					case "OK":
						String userId = JsonParser.getString(jsonLR, "userId", "");
						String roleId = JsonParser.getString(jsonLR, "roleId", "");
						String userNC = JsonParser.getString(jsonLR, "userNC", "");
						String userToken = JsonParser.getString(jsonLR, "userToken", "NOMOODLE");
						String name = JsonParser.getString(jsonLR, "name", "");
						String shortname = JsonParser.getString(jsonLR, "shortname", "");
						String profile = JsonParser.getString(jsonLR, "profile", "");
						String userData = JsonParser.getJSONObject(jsonLR.toString(), "userData").toString();
						String email = JsonParser.getString(jsonLR, "email", "-");
						String PLANDATEDISPLAY = "";
						
						
						JSONObject moreData = JsonParser.getJSONObject(jsonLR.toString(), "moreData");
						
						// If roles has no entry named by profile, this throws and the catch shows
						// the default error before SupportModel or the preferences are written.
						JSONObject roles = moreData.getJSONObject("roles");
						
						// Only a single-profile user gets a plan date, taken from the first
						// program of that role's entry; multiprofile users and empty program
						// arrays keep "".
						if(!profile.equals("multiprofile")){
							JSONObject profilesOBJ = roles.getJSONObject(profile); 
							if(profilesOBJ.getJSONArray("programs").length() > 0)
								PLANDATEDISPLAY = JsonParser.getString(profilesOBJ.getJSONArray("programs").getJSONObject(0), "planDateDisplay", "");
						}
						

						boolean isSupport = JsonParser.getBoolean(moreData, "support", false);
						SupportModel.getInstance().setIsSupport(isSupport);
						SupportModel.getInstance().persistData();
						
						// True when roleId is empty or profile is "multiprofile"; for example,
						// roleId "" with profile "student" still gives true.
						boolean isMultiprofile = roleId.equals("") || profile.equals("multiprofile") ? true : false;

						/*
						 * Guardar las preferencias de usuario
						 */
						SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(),
								Context.MODE_PRIVATE);
						// All keys are queued on one editor and written together by apply();
						// MiniDashFragment later reads and overwrites keys in this same
						// package-named file.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("login", true);
						editor.putString("userId", userId);
						editor.putString("roleId", roleId);
						editor.putString("userNC", userNC);
						editor.putString("userToken", userToken);
						editor.putString("name", name);
						editor.putString("shortname", shortname);
						editor.putString("profile", profile);
						editor.putString("userData", userData);
						editor.putString("email", email);
						editor.putString("PLANDATEDISPLAY", PLANDATEDISPLAY);
						editor.putString("moreData", moreData.toString() );
						editor.putString("username", username);
						editor.putString("password", password);
						editor.putBoolean("isMultiprofile", isMultiprofile);
						
						editor.putLong("dailyLogin", new Date().getTime());
						// The login time is stored in epoch milliseconds, while
						// dateSyncNotifications is reset to 0, the epoch itself.
						editor.putLong("dateSyncNotifications", new Date(0).getTime());
						editor.putBoolean("certificateFirstTime", true);
						
						editor.apply();

						/** Cargar el home activity **/
						Context ctx = getContext();
						Intent intent = new Intent(ctx, HomeActivity.class);
						// NEW_TASK together with CLEAR_TASK empties the current task first, so
						// HomeActivity becomes its root and back does not return to these screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ctx.startActivity(intent);

						break;

					case "NOK":
						// A rejected login shows the server's message, or the default error text
						// when the reply has none.
						showToast(JsonParser.getString(jsonLR, "message", getContext().getString(R.string.defaultError)));
						break;

					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getContext().getString(R.string.defaultError));
			}
			break;
		case "ACTION_HOW_TO_LOGIN":
			try {
				JSONObject jsonObject = this.response.getJSONObject("helpResponse");				
				
				if(jsonObject != null){
					String status = jsonObject.getString("status");
					switch(status){
						case "OK":
							String information = jsonObject.getString("information");
							MelralorApp.getHowtologinvo().setInformation(information);
							
							
							// The constructor's context must be an Activity or this cast throws.
							// The fragment swap needs a FragmentActivity and a set
							// LoginFragment.isVisible; otherwise the text is stored but nothing is
							// shown.
							Activity activity = (Activity) getContext();
							
							if(activity instanceof FragmentActivity)
								if( LoginFragment.isVisible ){
									FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
									FragmentTransaction ft = fm.beginTransaction();
									ft.replace(R.id.main_container, new HowToLoginFragment());
									ft.addToBackStack(null);
									ft.commit();
									// Runs the queued replace at once rather than on a later pass.
									fm.executePendingTransactions();
								}
							
							
							break;
							
						case "NOK":
							// Unlike the login branch, a missing message throws here, and the
							// catch turns that into the default error toast.
							showToast( jsonObject.getString("message") );
							break;
							
						default:
							showToast(getContext().getString(R.string.defaultError));
							break;
							
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getContext().getString(R.string.defaultError));
			}
			
			break;
		
		case "ACTION_RESTORE_PASSWORD":
			// The empty object and "ERR" ensure that, when the response key is missing, the code
			// below still has an object to read and falls to the default error toast.
			JSONObject jsonRestorePassword = new JSONObject();
			String statusPass = "ERR";
			
			try{
				jsonRestorePassword = this.response.getJSONObject("response");
				statusPass = JsonParser.getString(jsonRestorePassword, "status", "ERR");
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			if("OK".equals(statusPass)){
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				alert.setMessage(JsonParser.getString(jsonRestorePassword, "message", ""));
				alert.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fragment.getActivity().getSupportFragmentManager().popBackStack();		
					}
				});
				
				alert.show();
			}else if("NOK".equals(statusPass)){
				showToast(JsonParser.getString(jsonRestorePassword, "message", getContext().getString(R.string.defaultError)));
			}else{
				showToast(getContext().getString(R.string.defaultError));
			}		
			break;
						
		case "ACTION_REGISTER":
			// Same flow as password restore, but reading registerCheck.
			JSONObject jsonRegister = new JSONObject();
			String status = "ERR";
			
			try{
				jsonRegister = this.response.getJSONObject("registerCheck");
				status = JsonParser.getString(jsonRegister, "status", "ERR");
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			if("OK".equals(status)){
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				alert.setMessage(JsonParser.getString(jsonRegister, "message", ""));
				alert.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fragment.getActivity().getSupportFragmentManager().popBackStack();		
					}
				});
				
				alert.show();
			}else if("NOK".equals(status)){
				showToast(JsonParser.getString(jsonRegister, "message", getContext().getString(R.string.defaultError)));
			}else{
				showToast(getContext().getString(R.string.defaultError));
			}		
			break;
		
		default:
			break;
		}
	}

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException {
		// Every transport error gets the same generic toast, whatever the action.
		this.showToast(getContext().getString(R.string.defaultError));
		if (this.dialog != null)
			this.dialog.dismiss();
	}

	@Override
	public boolean executeTask(String action, String url, HashMap<String, Object> params) {
		
		this.action = action;
		this.forceToResponse = true;
			

		switch (action) {
		case "ACTION_LOGIN":
			this.showError = true;
			this.doLogin(url, params);
			
			break;
			
		case "ACTION_HOW_TO_LOGIN":
			this.showError = true;
			this.doHowToLogin(url,params);
			
			break;
		// Restore and register reuse doHowToLogin, which only wraps callMashup with the given url
		// and params; the stored action string is what separates their replies.
		case "ACTION_RESTORE_PASSWORD":
			this.showError = true;
			this.doHowToLogin(url,params);
			
			break;
		case "ACTION_REGISTER":
			this.showError = true;
			this.doHowToLogin(url,params);
			
			break;
		}
		
		// Returns false for every action, whatever doLogin or doHowToLogin reported.
		return false;
	}
	
	public void setFragment(Fragment fragment){
		this.fragment = fragment;
	}

}
