/*
 * Binds notification items into list rows. Each bind sets the message, icon and local time,
 * attaches a TextTruncateListener that shortens long messages, and shows at most one action area,
 * chosen by the notification type. The adapter shares its item list and owning activity with the
 * span and listener classes, which read the item's selected flag and the holder to expand or
 * collapse text. Action clicks check the network first, then hand the work to the activity:
 * opening a URL, accepting or rejecting a group invite, or sending a session details request
 * through the activity's API client.
 */
package soldarix.com.soldarix_android.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ch.myfreelap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import soldarix.com.soldarix_android.Classes.RoundedImageView;
import soldarix.com.soldarix_android.activity.NotificationActivity;
import soldarix.com.soldarix_android.model.Notification2;
import soldarix.com.soldarix_android.settings.AppConfig;
import soldarix.com.soldarix_android.settings.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * Owning screen that supplies the typeface, preferences, API client and group actions. The
     * span classes also read it directly for their label strings.
     */
    NotificationActivity activity;
    /**
     * Item list passed in by the constructor. TextTruncateListener and the spans read this same
     * list by position.
     */
    ArrayList<Notification2> notifications = new ArrayList<>();

    /**
     * Non-static inner class, so its constructor can read the adapter's activity for the bold
     * typeface applied to the four action labels.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText,dateTimeText,goToStoreText,goToSessionText,acceptText,rejectText;
        public LinearLayout actionButtonsLayout;
        public RoundedImageView notificationImage;
        public NotificationViewHolder(View itemView) {
            super(itemView);
            actionButtonsLayout=(LinearLayout)itemView.findViewById(R.id.linearLayoutActionButtons);
            notificationImage=(RoundedImageView)itemView.findViewById(R.id.imageViewNotificationImage);
            messageText=(TextView)itemView.findViewById(R.id.textViewNotificationMessage);
            dateTimeText=(TextView)itemView.findViewById(R.id.textViewDateTimeDisplay);

            acceptText=(TextView)itemView.findViewById(R.id.textViewAccept);
            rejectText=(TextView)itemView.findViewById(R.id.textViewReject);
            goToStoreText=(TextView)itemView.findViewById(R.id.textViewGoToPlayStore);
            goToSessionText=(TextView)itemView.findViewById(R.id.textViewGoToSession);

            acceptText.setTypeface(activity.boldTypeface);
            rejectText.setTypeface(activity.boldTypeface);
            goToStoreText.setTypeface(activity.boldTypeface);
            goToSessionText.setTypeface(activity.boldTypeface);
        }
    }




    public NotificationAdapter(NotificationActivity notificationActivity, ArrayList<Notification2> notifications) {
        activity=notificationActivity;
        this.notifications=notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(activity).inflate(R.layout.adapter_notification,parent,false);
        NotificationViewHolder  viewHolder=new NotificationViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Sends a session details request with the stored user id (an empty string if none is saved),
     * the session id and the current time in GMT as yyyy-MM-dd HH:mm:ss. Nothing is returned, and
     * this class does not handle the response.
     */
    public void fetchSessionDetails(String sessionId){
        SimpleDateFormat sdf_format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id",activity.preferences.getString("user_id",""));
        params.put("session_id",sessionId);
        params.put("dateTime",sdf_format.format(new Date()));
        activity.apiClient.sendRequest(params,224, "https://api.example/api-v15/get_sessions_details",false);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        holder.messageText.setText(notifications.get(position).getMessage());

        // An item with a non-empty icon URL loads that URL, with the default icon as placeholder
        // and error image. Other items load the default icon directly, so a recycled row gets a
        // fresh image either way.
        RequestCreator creator=null;
        if (notifications.get(position).getIcon()!=null&&!notifications.get(position).getIcon().equalsIgnoreCase("")){
            creator= Picasso.get().load(notifications.get(position).getIcon());
            creator.placeholder(R.drawable.icn_default_notification);
            creator.error(R.drawable.icn_default_notification);
        }else{
            creator=Picasso.get().load(R.drawable.icn_default_notification);
        }
        creator.into(holder.notificationImage);

        // A new listener is added on every bind. It removes itself on its first pre-draw, after
        // the row is laid out and its line count is known.
        ViewTreeObserver obs = holder.messageText.getViewTreeObserver();
        obs.addOnPreDrawListener(new TextTruncateListener(this, holder, position));

        String finalDate="";
        // The stored time is parsed as GMT yyyy-MM-dd HH:mm:ss and shown in the device zone, in
        // 12- or 24-hour form according to AppConfig.timeFormat. For example, 14:30:00 GMT shows
        // as 04:30 PM or 16:30 on a GMT+2 device. Empty or unparseable values show blank.
        if (notifications.get(position).getDateTime()!=null&&!notifications.get(position).getDateTime().equalsIgnoreCase("")){
            SimpleDateFormat sdf_out = (AppConfig.timeFormat.equalsIgnoreCase("12")) ? new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US) : new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            sdf_out.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat sdf_in =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf_in.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date dateTime= null;
            try {
                dateTime = sdf_in.parse(notifications.get(position).getDateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            finalDate= dateTime == null ? "" : sdf_out.format(dateTime);
        }

        holder.dateTimeText.setText(finalDate);


        // At most one action area is visible: the store link for update_app, accept and reject for
        // a group that is still pending, the session link for shared, and none otherwise. Each
        // branch sets all three views because rows are recycled.
        if (notifications.get(position).getNotificationFor().equalsIgnoreCase("update_app")){
            holder.goToStoreText.setVisibility(View.VISIBLE);
            holder.actionButtonsLayout.setVisibility(View.GONE);
            holder.goToSessionText.setVisibility(View.GONE);
        }else if (notifications.get(position).getNotificationFor().equalsIgnoreCase("group")&&notifications.get(position).getGroupIsAccept().equalsIgnoreCase("pending")){
            holder.goToStoreText.setVisibility(View.GONE);
            holder.actionButtonsLayout.setVisibility(View.VISIBLE);
            holder.goToSessionText.setVisibility(View.GONE);
        }else if (notifications.get(position).getNotificationFor().equalsIgnoreCase("shared")){
            holder.goToStoreText.setVisibility(View.GONE);
            holder.actionButtonsLayout.setVisibility(View.GONE);
            holder.goToSessionText.setVisibility(View.VISIBLE);
        }else{
            holder.goToStoreText.setVisibility(View.GONE);
            holder.actionButtonsLayout.setVisibility(View.GONE);
            holder.goToSessionText.setVisibility(View.GONE);
        }

        holder.goToStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the item's Android URL with a view intent. Like every listener here, it
                // uses the position captured at this bind.
                Intent goToPlayStoreIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(notifications.get(position).getAndroidUrl()));
                activity.startActivity(goToPlayStoreIntent);
            }
        });
        holder.acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)){
                   // The push notification id is stored on the activity before the group call, so
                   // the activity already holds it when acceptGroup runs.
                   activity.pushNotificationId=notifications.get(position).getPushNotificationId();
                   activity.acceptGroup(notifications.get(position).getGroupId());
                }else{
                    NetworkUtils.showNoInternetDialog(activity);
                }
            }
        });
        // Reject mirrors accept: the same network check and stored push id, but it calls
        // rejectGroup.
        holder.rejectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)){
                    activity.pushNotificationId=notifications.get(position).getPushNotificationId();
                    activity.rejectGroup(notifications.get(position).getGroupId());
                }else{
                    NetworkUtils.showNoInternetDialog(activity);
                }
            }
        });
        holder.goToSessionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(activity)){
                    fetchSessionDetails(notifications.get(position).getSessionId());
                }else{
                    NetworkUtils.showNoInternetDialog(activity);
                }
            }
        });
    }
}
