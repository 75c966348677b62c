/*
 * Shows one of three modal dialogs inside a bare activity and reports the answer through static
 * fields that other code polls. A caller first stores texts with dialog, dialog_normal or
 * dialog_pause, plus ItemTable for the list mode. Each of these resets result_ans to DMODE_NULL
 * and arms create_wait. onCreate records the screen size and sets create_flg, and the first
 * onResume after it builds a list dialog, a spinner progress dialog or a message dialog according
 * to mode. Each button or list choice writes result_ans, clears create_flg and finishes the
 * activity. While create_flg is set, onCreate closes any second instance.
 */
package syronor.execreate.revenantsaga;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class spcAlertDialog extends Activity {
private static final String TAG="spcAlertDialog";
//ダイアログ//////////////////////////////////////////////////////////////////////////////////////////////////
final static int DMODE_NOR=0;
/**
 * As modes, DMODE_NOR is the list dialog, DMODE_END the progress spinner and DMODE_OK the message
 * dialog; as answers, DMODE_NULL means no answer yet and DMODE_ANS means the list's return button.
 */
final static int DMODE_END=1;
final static int DMODE_OK=2;
final static int DMODE_NULL=-1;
final static int DMODE_ANS=-2;
/**
 * Selects the message dialog's buttons: DMODE_OK shows only the first button, and DMODE_END makes
 * the first button set application_finish; it becomes DMODE_ANS once answered.
 */
public static int normal_dialog_mode=DMODE_NULL;
/**
 * Set to 1 only when the first button of a DMODE_END message dialog is pressed; every setup call
 * resets it to 0.
 */
public static int application_finish=0;
public static ProgressDialog progressDialog=null;
public static AlertDialog.Builder dialog = null;
public static AlertDialog adialog = null;
static spcAlertDialog acti = null;
//list/////////////////////////////////////////////////////////////////////////////////////////////////////
static CharSequence[] item = null;
static String[] str_item=null;
//mode///////////////////////////////////////////////////////////////////////////////////////////////////
static int mode = DMODE_NULL;
/**
 * Holds 0 or 1 for the message buttons, the row index for a list choice, DMODE_ANS for the list's
 * return button, and -3 when the activity paused before any answer.
 */
public static int result_ans = DMODE_NULL;
public static String str_title;
public static String str_msg;
public static String str_btn1;
public static String str_btn2;
public static String str_ret;
static int ans;
//制御///////////////////////////////////////////////////////////////////////////////////////////////////
static int create_flg=0;
/**
 * Number of polls for which dialog_pause_stop_ctrl still reports the dialog as open before the
 * activity has created itself; each setup call and each close set it to 3.
 */
static int create_wait=0;
static int make_flg;
static int mode_flg;
static int onCreateFlg = 0;
static int sys_width = 0;
static int sys_height = 0;
/**
 * A value of 1 selects the b_ layouts for larger screens.
 */
static int draw_bai = 0 ;
static ListView listview = null;
///////////////////////////////////////////////////////////////////////////////////////////////////////////
public static int ItemTable(String[] str,int count){
	int i=0;
	if(item!=null)item=null;
	if(str_item!=null)str_item=null;
	str_item=new String[count];
	item=new CharSequence[count];
	for(i=0;i<count;i++){
		item[i]=str[i];
		str_item[i]=str[i];
	}
	return 0;
}
public static void dialog(String title,String ret){
	str_title=title;
	str_ret=ret;
	result_ans=DMODE_NULL;
	mode = DMODE_NOR;
	create_flg = 0;
	create_wait = 3;
	application_finish = 0;
}
public static void dialog_normal(String title,String msg,String btn1,String btn2,int mode){
	str_title=title;
	str_msg=msg;
	str_btn1=btn1;
	str_btn2=btn2;
	result_ans=DMODE_NULL;
	// The parameter named mode shadows this static field, so the field is qualified by class name,
	// and the parameter goes to normal_dialog_mode.
	spcAlertDialog.mode=DMODE_OK;
	normal_dialog_mode=mode;
	create_flg = 0;
	create_wait = 3;
	application_finish = 0;
}
public static void dialog_pause(String title,String msg){
	str_title=title;
	str_msg=msg;
	result_ans=DMODE_NULL;
	mode = DMODE_END;
	create_flg = 0;
	create_wait = 3;
	application_finish = 0;
}
/**
 * For three polls after setup, and while the activity has not yet created itself, this returns 1
 * and counts create_wait down. After that it returns create_flg, which is 1 while the dialog is up
 * and 0 once it has closed.
 */
public static int dialog_pause_stop_ctrl(int flg){
	if(create_flg==0 && create_wait>0){
		create_wait--;
		return 1;
	}
	else
		return create_flg;
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
}
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A dialog is already showing, so this instance closes at once.
    if(create_flg!=0)this.finish();
    else{ 
      	//GetWindowSize////////////////////////////////////////////////////////////////////////////////////
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	sys_width = displayMetrics.widthPixels;
    	sys_height = displayMetrics.heightPixels;
    	int h,l;
    	// Swaps the sizes so sys_width is the longer side; 720 by 1280 in portrait becomes 1280 by
    	// 720, which sets draw_bai to 1.
    	if(sys_width<sys_height){
    		h = sys_height;
    		l = sys_width;
    		sys_width = h;
    		sys_height = l;
    	}
    	draw_bai = 0;
    	if(sys_width>=1000||sys_height>=800)draw_bai=1;
    	/////////////////////////////////////////////////////////////////////////////////////////////////
    	 create_wait = 0;
    	 create_flg=1;
    	 mode_flg=1;
       acti=this;
       // Only the first onResume after creation builds a dialog; later resumes just refocus the
       // list.
       onCreateFlg=1;
	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   }
}

@Override
public void onDestroy(){
	 super.onDestroy();
	 dialog = null;
	 if(adialog!=null)adialog.dismiss();
	 adialog = null;
	 if(progressDialog!=null)progressDialog.dismiss();
	 progressDialog = null;
	 item = null;
	 str_item=null;
	 listview = null;
	 mode_flg=0;
     // Clearing create_flg lets the next onCreate proceed instead of finishing.
     create_flg=0;
}

@Override
protected void onPause(){
	super.onPause();
	// Leaving before any answer records -3, rearms the poll counter and closes the activity.
	if(result_ans==DMODE_NULL){
	  result_ans=-3;
	  create_flg=0;
	  create_wait = 3;
	  acti.finish();
	}
}

@Override
public void onResume(){
	super.onResume();
	if(onCreateFlg!=0){
		onCreateFlg=0;
		if(mode == DMODE_NOR){
			// onDestroy clears the static builder, so the list dialog is built once per activity
			// instance.
			if(acti.dialog==null){
				LayoutInflater factory = LayoutInflater.from(this);
				Resources re= getResources();
				View masterView;
				if(draw_bai!=0)
				 masterView = factory.inflate(re.getIdentifier("b_list", "layout", "syronor.execreate.revenantsaga"),null);
				else
				 masterView = factory.inflate(re.getIdentifier("list", "layout", "syronor.execreate.revenantsaga"),null);
			    acti.dialog = new AlertDialog.Builder(acti);
			    acti.dialog.setTitle(str_title);
				acti.dialog.setView(masterView);
				acti.dialog.setNegativeButton(str_ret,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The return button answers DMODE_ANS, which cannot clash with a row index
						// of 0 or more.
						result_ans=DMODE_ANS;
						dialog.dismiss();
						create_flg=0;
						create_wait = 3;
						acti.finish();
					}
				});
				acti.dialog.setCancelable(false);
				adialog = acti.dialog.create();
				adialog.show();
				// The list view is looked up in the inflated layout after the dialog is shown, and
				// its rows come from str_item set by ItemTable.
				listview = null;
	    		if(draw_bai!=0)
	     			listview = (ListView)masterView.findViewById(re.getIdentifier("Blist", "id", "syronor.execreate.revenantsaga"));
	    		else
	    			listview = (ListView)masterView.findViewById(re.getIdentifier("list", "id", "syronor.execreate.revenantsaga"));
	    		int Id;
				if(draw_bai!=0)
		    		Id=re.getIdentifier("b_listtext", "layout", "syronor.execreate.revenantsaga");
				else
		    		Id=re.getIdentifier("listtext", "layout", "syronor.execreate.revenantsaga");
				listview.setAdapter(new ArrayAdapter<String>(this,Id,str_item));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				      result_ans=position;
				      adialog.dismiss();
				      create_flg=0;
				      create_wait = 3;
				      acti.finish();
				    }
				});
				listview.requestLayout();
				masterView.requestLayout();
			}
		}else if(mode == DMODE_END){ 			
			if(progressDialog == null){
				progressDialog = new ProgressDialog(acti);
				progressDialog.setTitle(str_title);
				progressDialog.setMessage(str_msg);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}else{
			acti.dialog = new AlertDialog.Builder(acti);
			acti.dialog.setTitle(str_title);
			acti.dialog.setMessage(str_msg);
			acti.dialog.setPositiveButton(str_btn1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result_ans=0;
					// Only a DMODE_END message dialog turns the first button into a request to
					// finish, by setting application_finish to 1.
					switch(normal_dialog_mode){
					case DMODE_END:
						application_finish=1;
						break;
					}
					normal_dialog_mode=DMODE_ANS;
					create_flg=0;
					create_wait = 3;
					acti.finish();
				}
			});
			// DMODE_OK dialogs get only the first button.
			if(normal_dialog_mode!=DMODE_OK){
				acti.dialog.setNegativeButton(str_btn2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result_ans=1;
						switch(normal_dialog_mode){
						case DMODE_END:
							application_finish=0;
							break;
						}
						normal_dialog_mode=DMODE_ANS;
						create_flg=0;
						create_wait = 3;
						acti.finish();
					}
				});
			}
			acti.dialog.setCancelable(false);	
			adialog = acti.dialog.show();
		}
	}else{
		if(listview!=null){
		 listview.setFocusable(true);
		 listview.requestFocus();
		}
	}
}
}
