/*
 * Fetches the item code list for this app's package from a server and splits it into entries of
 * the form key=id=points. listGet_start checks connectivity, then runs an httpres GET whose
 * dataLoad override routes the text either to item_chack or to itemListError. item_chack parses
 * the entries. If any entry has positive points, it calls itemList with every entry and
 * itemPointList with only the positive ones. These callbacks run on the UI thread and are empty
 * here, so a subclass overrides them to use the results.
 */
package syronor.execreate.revenantsaga.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class itemcodeGet {
	/**
	 * The itemlist.url system property can replace the base URL, which ends with ? so the query is
	 * appended directly.
	 */
	private final static String ITEM_LIST_URL  =System.getProperty("itemlist.url", "http://android.vendor.example/app/item/getitemlist.php?");
	private Activity act;
	private String pacname;
	private httpres http;
	public itemcodeGet(Activity act){
		this.act = act;
		pacname = this.act.getPackageName();
	}
	public void listGet_start(){
		String url = ITEM_LIST_URL+"pname="+pacname;
		ConnectivityManager cnncm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cnncm.getActiveNetworkInfo();
	 	// When no network is active and connected, NOTACCESS is reported without sending a
	 	// request.
	 	if(info != null && info.isConnected()){
	 		http = new httpres(act,url,false) {
					@Override
					public void dataLoad(String data) {
						if(data !=null && data != ""){
							// Any text other than exactly ERR is split and parsed; ERR itself goes
							// to itemListError.
							if(!data.equals("ERR") || data.equals("=")){
								String[] str_codes =data.split(",",0);
								item_chack(str_codes);
							}else
								itemListError(data);
						}else
							itemListError("ACCESSERROR");
					}
	 			}; 
	 		http.execute("start");
	 	}else 
	 		itemListError("NOTACCESS");		
	}
	
	private void item_chack(String[] str_codes){
		boolean ItemAccess=false;
		int point_access_count=0;
		String[] code_val_key = new String[str_codes.length];    //各ｺｰﾄﾞのキー
		int[] code_val_id = new int[str_codes.length];    //各ｺｰﾄﾞのID
		int[] code_val_item_pt = new int[str_codes.length]; //各ｺｰﾄﾞに対する値
		
		String[] Tempcode_val_key = new String[str_codes.length];    //各ｺｰﾄﾞのキー
		int[] Tempcode_val_id = new int[str_codes.length];    //各ｺｰﾄﾞのID
		int[] Tempcode_val_item_pt = new int[str_codes.length]; //各ｺｰﾄﾞに対する値
		for(int i=0;i<str_codes.length;i++){
			String[] temp = str_codes[i].split("=",0);
			// Entries without exactly three parts are skipped and leave a null key and a zero id
			// and zero points at that index of the Temp arrays; a non-numeric id or points value
			// throws NumberFormatException.
			if(temp.length==3){
				if(Integer.parseInt(temp[2])>0){
					// Positive entries are packed from index 0 in order. For a=1=5,b=2=0,c=3=7 the
					// point arrays hold a and c with a count of 2, while the Temp arrays hold all
					// three entries at their original indexes.
					code_val_key[point_access_count] = temp[0];
		 			code_val_id[point_access_count] = Integer.parseInt(temp[1]);
		 			code_val_item_pt[point_access_count] = Integer.parseInt(temp[2]);
		 			point_access_count++;
				}
				Tempcode_val_key[i] = temp[0]; 
			 	Tempcode_val_id[i]  = Integer.parseInt(temp[1]);
			 	Tempcode_val_item_pt[i]  = Integer.parseInt(temp[2]);
			}
		}
		if(point_access_count!=0)ItemAccess = true;
		
		if(ItemAccess)
		{
			// The full list length is the raw entry count, and skipped entries are included in it.
			itemList(Tempcode_val_item_pt.length,Tempcode_val_key,Tempcode_val_id,Tempcode_val_item_pt);
			itemPointList(point_access_count,code_val_key,code_val_id,code_val_item_pt);
		}
		else
		{
			// A list with no positive points is reported the same way as an empty response.
			itemListError("ACCESSERROR");
		}
	}
	
	public void itemList(int Length,String[] code_val_key,int[] code_val_id,int[] code_val_item_pt){
		
	}
	public void itemPointList(int Length,String[] code_val_key,int[] code_val_id,int[] code_val_item_pt){
	}
	
	public void itemListError(String errstr){
	}
	
}
