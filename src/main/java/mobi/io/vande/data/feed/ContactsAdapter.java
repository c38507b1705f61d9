/*
 * Backs a list of contacts that the user can beep; the list is fed from the socket server and
 * mirrored in LocalStore. Construction registers the adapter for "contacts" socket events and
 * emits GET_CONTACTS. An "update_contacts" reply is saved into LocalStore contact by contact, read
 * back by loadContacts and posted through the handler to StoryListLoadTask. "update_send_status"
 * replies go to StoryJsonTask. Tapping a row sends SEND_BEEP and UPDATE_BEEP_USED, and marks the
 * contact "sending" in the row, the in-memory list and the database. The handler belongs to the
 * thread that built the adapter, so work posted from responses runs on that thread.
 */
package mobi.io.vande.data.feed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.ImageLoadTask;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactsAdapter extends BaseAdapter implements View.OnClickListener, JsonResponseListener {

	/**
	 * Contacts in row order; addContacts appends to this list and updateStatus edits entries in
	 * place.
	 */
	ArrayList<Contact> contacts;
	/**
	 * Avatar edge length in pixels, handed to each ImageLoadTask.
	 */
	int iconSize;
	Context context;
	SocketManager network;
	/**
	 * The constructor's id kept as a string for beep requests; onClick parses it back with
	 * Integer.valueOf.
	 */
	String userId;
	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread, which must
	 * have one.
	 */
	private Handler handler;
	
	public ContactsAdapter(Context context, int id){
		handler = new Handler();
		// Scales 48 by horizontal dpi over the 160 dpi baseline in float math: xdpi 320 gives 320
		// / 160 * 48 = 96 px.
		int px = Math.round(context.getResources().getDisplayMetrics().xdpi/ DisplayMetrics.DENSITY_DEFAULT * 48);
		iconSize = px;
		contacts = new ArrayList<>();
		this.context = context;
		network = SocketManager.getInstance();
		userId = String.valueOf(id);
		// Registered before the request below is emitted, so the listener is already in place when
		// a reply arrives.
		network.addListener(this, "contacts");
		(new StoryLoaderThread(this)).start();
		JSONObject jobj = RequestParamsBuilder.buildUserParams(this.context);
		network.emit(SocketEvent.GET_CONTACTS, jobj);
	}
	

  /**
   * True only when the key exists and its value is not JSON null, so a key sent as null counts as
   * absent.
   */
  private static boolean hasValue(JSONObject json, String key) {
    return json.has(key) && !json.isNull(key);
  }
  
	/**
	 * Reads every stored contact on the calling thread and hands the list to StoryListLoadTask
	 * through the handler.
	 */
	public void loadContacts(){
		LocalStore db = LocalStore.getInstance(context);
		List<Contact> list = db.getContacts();
		handler.post(new StoryListLoadTask(this, list));
	}
	
	/**
	 * Fills each contact's timeAmount and timeUnit from its lastBeepedTime in epoch seconds. It
	 * changes the passed Contact objects in place, then appends them after the contacts already
	 * held and refreshes the list.
	 */
	public void addContacts(List<Contact> array){
		int divisor;
		
		for(int i =0;i<array.size();i++){
			divisor = 1;
			int now = (int) (System.currentTimeMillis()/1000);
			int time = (now) - array.get(i).lastBeepedTime;
			
			int duration = 60;
		
			// Moves up a unit while the elapsed time is at least twice the next unit. The divisor
			// goes 1, 60, 3600, 86400, 2592000, and past 24 months to 31104000, where the loop
			// breaks. Example: 150 s gives 150/60 = 2 > 1, so divisor 60; then 150/3600 = 0 stops
			// it, giving "2 mins ago". 119 s stays "119 secs ago".
			while(time/(divisor*duration) > 1){
				if(divisor == 1){
					divisor *= 60;
					duration = 60;
				}else if(divisor==60){
					divisor *= 60;
					duration = 24;
				}else if(divisor == 3600){
					divisor *= 24;
					duration = 30;
				}else if (divisor == 86400){
					divisor *= 30;
					duration = 12;
				}else{
					divisor *= 12;
					duration = 1;
					break;
				}
			}
			
			String[] timeParts = new String[2];
			
			if(divisor==1){
				timeParts[0] = String.valueOf(time);
				timeParts[1] = "secs ago";
			}else{
				// Integer division truncates: 5400 s stops at divisor 60 because 5400/3600 is 1,
				// giving "90 mins ago".
				timeParts[0] = String.valueOf(time/divisor);
				if(divisor==60){
					timeParts[1] = "mins ago";
				}else if(divisor==3600){
					timeParts[1] = "hours ago";
				}else if(divisor==86400){
					timeParts[1] = "days ago";
				}else if(divisor==2592000){
					timeParts[1] = "months ago";
				}else{
					timeParts[1] = "years ago";
				}
			}
			
			array.get(i).timeAmount = timeParts[0];
			array.get(i).timeUnit = timeParts[1];
		}
		
		contacts.addAll(array);
		((ContactsAdapter) this).notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the contact's uid, the same value that goes into the holder's storyId for
		// click handling.
		return contacts.get(position).uid;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoryViewHolder holder;
		// A new row gets a holder as its tag and the adapter as its click listener; a recycled row
		// keeps both. onClick relies on this to find the holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.contacts, parent, false);
			holder = new StoryViewHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.profile_image);
			holder.countView = (TextView) convertView.findViewById(R.id.status);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.time_int);
			holder.actionView = (TextView) convertView.findViewById(R.id.time_unit);
			TypefaceHelper.applySansLight(context, holder.titleView, holder.countView,
					holder.subtitleView, holder.actionView);
			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		} else {
			holder = (StoryViewHolder) convertView.getTag();
		}

		Contact contact = contacts.get(position);
		holder.titleView.setText(contact.name);
		holder.subtitleView.setText(contact.timeAmount);
		holder.countView.setText(contact.status);
		holder.actionView.setText(contact.timeUnit);

		holder.storyId = String.valueOf(contact.uid);

		// Starts a load task on every bind, including recycled rows. context must be an Activity
		// or the cast fails.
		ImageLoadTask imageLoader = new ImageLoadTask(contact.imageUrl, iconSize, (Activity)context,
				holder.imageView, holder.storyId, null);
		imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		return convertView;
	}
	
	public void onClick(final View view){
		final StoryViewHolder holder = (StoryViewHolder) view.getTag();
		
		final String beep_id = holder.storyId;
		
		
		JSONObject jsobj = RequestParamsBuilder.buildBeepParams(context, userId, beep_id);
		network.emit(SocketEvent.SEND_BEEP, jsobj);
		holder.countView.setText("sending");
		holder.subtitleView.setText("0");
		holder.actionView.setText("secs ago");
		
		LocalStore db = LocalStore.getInstance(context);
		
		// Matches by uid and stops at the first hit, so the list entry shows the same "sending"
		// state the row was just given.
		for(int i=0;i<contacts.size();i++){
			if(contacts.get(i).uid==Integer.parseInt(beep_id)){
				contacts.get(i).status = "sending";
				contacts.get(i).lastBeepedTime= (int) (System.currentTimeMillis()/1000);
				contacts.get(i).timeAmount = "0";
				contacts.get(i).timeUnit = "secs ago";
				break;
			}
		}
		
		// Saves the new beep time and status so a later loadContacts shows the same state.
		db.updateContactBeepTime((int) (System.currentTimeMillis()/1000), Integer.valueOf(beep_id));
		db.updateContactStatus("sending", Integer.valueOf(beep_id));
		
		
		
		int uid = Integer.valueOf(userId);
    SocketManager network;
    network = SocketManager.getInstance();
    JSONObject jstmp = new JSONObject();
    // Any exception while filling the payload is ignored, and the event is still emitted with
    // whatever fields were set.
    try{
    	jstmp.put("beep_id", uid);
    	String user = LocalStore.getInstance(this.context).getUserId();
    	// Without a stored user id, uid 0 is sent.
    	if (user != null) jstmp.put("uid", user);
    	else jstmp.put("uid", 0);
    }catch (Exception e){
   
    }
    
    network.emit(SocketEvent.UPDATE_BEEP_USED, jstmp);
		
		
		view.setBackgroundColor(context.getResources().getColor(R.color.blue_dark));
		
		// StoryBackgroundTask gets the tapped view 100 ms after its background is set to dark
		// blue.
		handler.postDelayed(new StoryBackgroundTask(this, view), 100);
		
		
		
	}
	
	@Override
	public void onResponse(JSONObject jsonObject) {
		
		try {
			// A message without "action_type" throws here, and the outer catch drops it.
			String what = jsonObject.getString("action_type");
			if (what.equals("update_contacts")) {
				// Get these values from json
        try {
          LocalStore db = LocalStore.getInstance(context);
					JSONArray array = jsonObject.getJSONArray("data");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						final String name = ((JSONObject) array.get(i)).getString("name");
            // A contact without a readable "last_beeped_time" is stored as beeped now, which
            // addContacts shows as "0 secs ago".
            int lastBeepedTime;
            try {
              lastBeepedTime = ((JSONObject) array.get(i)).getInt("last_beeped_time");
            } catch (Exception e) {
              lastBeepedTime = (int) (System.currentTimeMillis() / 1000);
            }
						final String image = ((JSONObject) array.get(i)).getString("profile_image");
						int beepedTimes = -1;
						
						
						if (hasValue(array.getJSONObject(i), "beeped_times")) {
							beepedTimes = ((JSONObject) array.get(i)).getInt("beeped_times");
						}

						String status;
						if (hasValue(array.getJSONObject(i), "status")) {
							status = ((JSONObject) array.get(i)).getString("status");
						} else {
							status="Never been beeped";
						}
						// A missing "uid" or other failure throws out of the loop, which skips the
						// rest of the contacts and the loadContacts call.
						db.saveContact(name, image, ((JSONObject) array.get(i)).getInt("uid"), lastBeepedTime, status);
					}
					loadContacts();
				} catch (Exception e) {
				}
			}else if(what.equals("update_send_status")){
				// StoryJsonTask receives the whole message on the handler's thread.
				handler.post(new StoryJsonTask(this, jsonObject));
			}
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Sets the server status on every contact whose uid equals "uid_update", because the loop does
	 * not stop at the first match. It saves each change and refreshes the list; input that can't
	 * be parsed is ignored.
	 */
	public void updateStatus(JSONObject json){
		try{
			int uid = Integer.valueOf(json.getString("uid_update"));
			String status = json.getString("status");
			
			int len = contacts.size();
			
			for(int i=0;i<len;i++){
				Contact contact = contacts.get(i);
				if(contact.uid==uid){
					contact.status = status;
					LocalStore db = LocalStore.getInstance(context);
					db.updateContactStatus(status, uid);
					contacts.set(i, contact);
					notifyDataSetChanged();
				}
			}
		}catch(Exception e){
			
		}
	}

}
