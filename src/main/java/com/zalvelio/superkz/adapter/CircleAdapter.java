/*
 * Binds a list of circle posts to rows of three layout kinds (text only, one picture or shared
 * music, several pictures) and wires each row's praise, comment, delete, image and music actions
 * to the hosting activity. Each post's JSON content is parsed once in getView and cached by
 * position, so changeZanPress and changeReviewPress can change that cached object and redraw
 * without a new request. Nested ReviewAdapter and GridViewAdapter draw a post's comments and its
 * picture grid. deleteCircle sends the delete request on a pool thread and reports back through
 * the handler, which asks the host activity to reload.
 */
package com.zalvelio.superkz.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.CircleFriendActivity;
import com.zalvelio.superkz.activity.HisCircleActivity;
import com.zalvelio.superkz.activity.ImageViewPager;
import com.zalvelio.superkz.activity.MainActivity;
import com.zalvelio.superkz.activity.MusicPlayActivity;
import com.zalvelio.superkz.domain.ClickPraiseBean;
import com.zalvelio.superkz.domain.CommentListBean;
import com.zalvelio.superkz.domain.FriendMessageBean;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.ListUtil;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.utils.SmileUtils;
import com.zalvelio.superkz.widget.CircleImageView;
import com.zalvelio.superkz.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleAdapter extends BaseAdapter{
    /**
     * Posts shown by the adapter, in display order; positions in every method index into this
     * list.
     */
    List<FriendMessageBean.FriendList> list;
    /**
     * Held as an Activity because rows start activities and services and cast it to
     * CircleFriendActivity or HisCircleActivity, so the constructor fails with a
     * ClassCastException for any other Context.
     */
    Activity context;
    LayoutInflater inflater;
    private ProgressDialog pd;
    /**
     * Holds the parsed delete response; it is reassigned on every successful delete message.
     */
    private FriendMessageBean friendMessageBean = null;
    /**
     * Set to true once a shared song is sent to the music service and player, so callers can tell
     * that the user left for music playback.
     */
    public boolean gotoMusic = false;
    private Gson gson;
    /**
     * Shared with GridViewAdapter, so header, single and grid images all load through one loader.
     */
    private ImageLoader imageLoader;
    /**
     * Parsed MessageContent per row, keyed by the position as a string; filled lazily in getView
     * and changed in place by changeZanPress and changeReviewPress.
     */
    private Map<String,Object> messageBeans = null;
    private MusicSharePreference musicSp;
    /**
     * True for the circle screen hosted by CircleFriendActivity, false for HisCircleActivity; it
     * decides delete ids, reply handling, praise/comment visibility and which activity is
     * refreshed.
     */
    private boolean isCommend;
    /**
     * The context must be an Activity because it is cast right away; the list is stored, not
     * copied, so later changes to it show after notifyDataSetChanged.
     */
    public CircleAdapter(Context context, List<FriendMessageBean.FriendList> list,boolean isCommend) {
        this.context = (Activity) context;
        this.list = list;
        this.inflater=LayoutInflater.from(context);
        gson = new Gson();
        imageLoader=new ImageLoader(context, 128);
        messageBeans = new HashMap<String, Object>();
        musicSp=new MusicSharePreference(context);
        this.isCommend=isCommend;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Parses the post content again on every call, after stripping every backslash from the JSON
     * text, to find how many pictures the post has.
     */
    @Override
    public int getItemViewType(int position) {
        FriendMessageBean.FriendList friendBean = list.get(position);
        String content = friendBean.getMessageContent().replaceAll("\\\\", "");
        FriendMessageBean.MessageContent messageContent = gson.fromJson(content, FriendMessageBean.MessageContent.class);
        String contentImgStr = messageContent.getPublishPic();

        // Default 1 also covers every mode other than "1", so forwarded posts share the
        // one-picture type.
        int type = 1;

        // 表示好友发表的说说
        if(friendBean.getMessageMode().equals("1")){
            // 判断照片是否存在

            if(!TextUtils.isEmpty(contentImgStr)){
                // Picture URLs are joined with '#'; for example "a.jpg#b.jpg" splits into two
                // entries and gives type 2, while "a.jpg" gives type 1.
                String[] publishPic = contentImgStr.split("#");
                switch(publishPic.length){
                    case 1:
                        type = 1;
                        break;
                    default:
                        type = 2;
                }
            }else{
                type = 0;
            }
        }


        return type;

    }
    //一共有3种viewholder
    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType can return: 0 no picture, 1 one picture or
        // forward, 2 several pictures.
        return 3;
    }
    /**
     * Picks the layout to inflate for a new row from the post mode and the already split picture
     * array.
     */
    private View createViewByPics(String[] publishPic,int position){
        if(list.get(position).getMessageMode().equals("1"))
        {
            // 表示是好友发表的说说
            if(publishPic!=null){
                switch(publishPic.length){
                    case 0:
                        // Reached when the picture string holds only separators, e.g. "#" splits
                        // into an empty array, so the row falls back to the text-only layout.
                        return inflater.inflate(R.layout.circle_item_no_pic, null);
                    case 1:
                        return inflater.inflate(R.layout.forward_item_one, null);
                    default:
                        return inflater.inflate(R.layout.circle_item_pics, null);
                }
            }

        }
        else if(list.get(position).getMessageMode().equals("2"))
        {
            // 表示是转发的说说，转发的说说只有一张图片
            return inflater.inflate(R.layout.forward_item_one, null);
        }
        // Mode "1" with a null array (no picture string) and any unknown mode both end here with
        // the text-only layout.
        return inflater.inflate(R.layout.circle_item_no_pic, null);

    }
    /**
     * Builds or reuses a row, then binds header, body, praise line, comment list and the actions
     * that depend on ownership and isCommend.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final FriendMessageBean.FriendList friendBean = list.get(position);
        FriendMessageBean.MessageContent messageContent ;
        // Parses the JSON only the first time a position is drawn; later calls and the change
        // methods reuse the same object.
        if(messageBeans.get(position+"")==null){
            String content = friendBean.getMessageContent();
            messageContent = gson.fromJson(content, FriendMessageBean.MessageContent.class);
            messageBeans.put(position+"", messageContent);
        }else{
            messageContent = (FriendMessageBean.MessageContent) messageBeans.get(position+"");
        }
        String contentImgStr = messageContent.getPublishPic();
        String[] publishPic = null;
        if(!TextUtils.isEmpty(contentImgStr)){
            // Stays null when the post has no picture string, which the layout and binding steps
            // below treat as the no-picture case.
            publishPic = contentImgStr.split("#");
        }


        // 圈子的每一项分三种，包括有多张图，一张图，没有图
        if(convertView==null){
            // The holder fields that get set depend on the layout; views missing from a layout
            // stay null, so later code touches ivImage, ivShare or evGrid only on the matching
            // branch.
            holder=new ViewHolder();
            //加载不同的布局
            if(friendBean.getMessageMode().equals("1"))
            {
                // 表示是好友发表的说说
                convertView = createViewByPics(publishPic, position);

                // Needs both checks: an empty array from a string such as "#" must take the
                // text-only branch, just as a null one does.
                if(publishPic!=null&&publishPic.length!=0){
                    if(publishPic!=null&&publishPic.length==1){
                        // Any exception while looking up views is swallowed, leaving the remaining
                        // holder fields unset.
                        try{
                            holder.rlCircle=(RelativeLayout) convertView.findViewById(R.id.rl_circle);
                            holder.listReview=(ListView) convertView.findViewById(R.id.lv_review);
                            holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
                            holder.tvArea=(TextView) convertView.findViewById(R.id.tv_area);
                            holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
                            holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
                            holder.tvContent=(TextView) convertView.findViewById(R.id.tv_context);
                            holder.tvReviewNum=(TextView) convertView.findViewById(R.id.tv_review_num);
                            holder.llReview=(LinearLayout) convertView.findViewById(R.id.ll_review);
                            holder.llForward=(LinearLayout) convertView.findViewById(R.id.ll_forward);
                            holder.ivImage=(ImageView) convertView.findViewById(R.id.iv_image);
                            holder.ivShare=(ImageView) convertView.findViewById(R.id.iv_share);
                            holder.llZan=(LinearLayout) convertView.findViewById(R.id.ll_zan);
                            holder.ivZan=(ImageView) convertView.findViewById(R.id.iv_zan);
                            holder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan);
                            holder.tvZanNames=(TextView) convertView.findViewById(R.id.tv_zan_names);
                            holder.ivHeader=(CircleImageView) convertView.findViewById(R.id.iv_header);
                            holder.tvDelete=(TextView) convertView.findViewById(R.id.tv_delete);
                            holder.rlCircleBottom=(RelativeLayout) convertView.findViewById(R.id.rl_circle_bottom);
                        }catch(Exception e){

                        }

                    }else if(publishPic!=null&&publishPic.length>1){
                        try{
                            //circle_item_pics.xml
                            holder.rlCircle=(RelativeLayout) convertView.findViewById(R.id.rl_circle);
                            holder.listReview=(ListView) convertView.findViewById(R.id.lv_review);
                            holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
                            holder.tvArea=(TextView) convertView.findViewById(R.id.tv_area);
                            holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
                            holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
                            holder.tvContent=(TextView) convertView.findViewById(R.id.tv_context);
                            holder.tvReviewNum=(TextView) convertView.findViewById(R.id.tv_review_num);
                            holder.llReview=(LinearLayout) convertView.findViewById(R.id.ll_review);
                            holder.llForward=(LinearLayout) convertView.findViewById(R.id.ll_forward);
                            // Only the multi-picture layout has the grid; ivImage and ivShare are
                            // not looked up here.
                            holder.evGrid=(ExpandGridView) convertView.findViewById(R.id.gv_images);
                            holder.llZan=(LinearLayout) convertView.findViewById(R.id.ll_zan);
                            holder.ivZan=(ImageView) convertView.findViewById(R.id.iv_zan);
                            holder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan);
                            holder.tvZanNames=(TextView) convertView.findViewById(R.id.tv_zan_names);
                            holder.ivHeader=(CircleImageView) convertView.findViewById(R.id.iv_header);
                            holder.tvDelete=(TextView) convertView.findViewById(R.id.tv_delete);
                            holder.rlCircleBottom=(RelativeLayout) convertView.findViewById(R.id.rl_circle_bottom);
                        }catch(Exception e){

                        }
                    }
                }else{
                    try{
                        //circle_item_no_pic.xml
                        holder.rlCircle=(RelativeLayout) convertView.findViewById(R.id.rl_circle);
                        // Text-only layout: no ivImage, ivShare or evGrid are looked up.
                        holder.listReview=(ListView) convertView.findViewById(R.id.lv_review);
                        holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
                        holder.tvArea=(TextView) convertView.findViewById(R.id.tv_area);
                        holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
                        holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
                        holder.tvContent=(TextView) convertView.findViewById(R.id.tv_context);
                        holder.tvReviewNum=(TextView) convertView.findViewById(R.id.tv_review_num);
                        holder.llReview=(LinearLayout) convertView.findViewById(R.id.ll_review);
                        holder.llForward=(LinearLayout) convertView.findViewById(R.id.ll_forward);
                        holder.llZan=(LinearLayout) convertView.findViewById(R.id.ll_zan);
                        holder.ivZan=(ImageView) convertView.findViewById(R.id.iv_zan);
                        holder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan);
                        holder.tvZanNames=(TextView) convertView.findViewById(R.id.tv_zan_names);
                        holder.ivHeader=(CircleImageView) convertView.findViewById(R.id.iv_header);
                        holder.tvDelete=(TextView) convertView.findViewById(R.id.tv_delete);
                        holder.rlCircleBottom=(RelativeLayout) convertView.findViewById(R.id.rl_circle_bottom);
                    }catch(Exception e){

                    }
                }

            }
            else if(friendBean.getMessageMode().equals("2"))
            {
                // 表示是转发的说说，转发的说说只有一张图片
                convertView = createViewByPics(null, position);
                //forward_item_one.xml
                try{
                    // Forward layout: the same views as the single-picture row, since ivShare is
                    // used to start the shared song.
                    holder.rlCircle=(RelativeLayout) convertView.findViewById(R.id.rl_circle);
                    holder.listReview=(ListView) convertView.findViewById(R.id.lv_review);
                    holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvArea=(TextView) convertView.findViewById(R.id.tv_area);
                    holder.tvAddress=(TextView) convertView.findViewById(R.id.tv_address);
                    holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
                    holder.tvContent=(TextView) convertView.findViewById(R.id.tv_context);
                    holder.tvReviewNum=(TextView) convertView.findViewById(R.id.tv_review_num);
                    holder.llReview=(LinearLayout) convertView.findViewById(R.id.ll_review);
                    holder.llForward=(LinearLayout) convertView.findViewById(R.id.ll_forward);
                    holder.ivImage=(ImageView) convertView.findViewById(R.id.iv_image);
                    holder.ivShare=(ImageView) convertView.findViewById(R.id.iv_share);
                    holder.llZan=(LinearLayout) convertView.findViewById(R.id.ll_zan);
                    holder.ivZan=(ImageView) convertView.findViewById(R.id.iv_zan);
                    holder.tvZan=(TextView) convertView.findViewById(R.id.tv_zan);
                    holder.tvZanNames=(TextView) convertView.findViewById(R.id.tv_zan_names);
                    holder.ivHeader=(CircleImageView) convertView.findViewById(R.id.iv_header);
                    holder.tvDelete=(TextView) convertView.findViewById(R.id.tv_delete);
                    holder.rlCircleBottom=(RelativeLayout) convertView.findViewById(R.id.rl_circle_bottom);
                }catch(Exception e){

                }
            }
            // The holder is stored only for newly inflated rows; a recycled row keeps the holder
            // of the layout it was first built with.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as finals because the click listeners below need them after getView returns.
        final String userName=messageContent.getPublishUserName();
        final String familyName=messageContent.getPublishfamilyName();
        holder.tvName.setText(messageContent.getPublishfamilyName());
        // Area and address are always cleared, so a recycled row never shows text from an earlier
        // post.
        holder.tvArea.setText("");
        holder.tvAddress.setText("");
        holder.tvTime.setText(messageContent.getPublishTime());
        // 显示头像
        imageLoader.DisplayImage(messageContent.getPublisherHeadPhotoURL(), holder.ivHeader, false);
        // Opens the comment input for the post itself; the empty prefix and true flag separate it
        // from replying to a comment, which passes the commenter and a prefix.
        holder.llReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CircleFriendActivity)context).showCommentViews(position,userName,familyName,friendBean.getMessageId(),"",true);
            }
        });


        // 设置删除按钮
        if(userName.equals(DemoApplication.getInstance().getUserName())){
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isCommend){
                        deleteCircle(userName,friendBean.getMessageId());
                    }else{
                        // Outside the circle screen the message id carries an "original_" prefix
                        // that is removed before the delete request.
                        deleteCircle(userName,friendBean.getMessageId().replace("original_", ""));
                    }
                }
            });
        }else{
            holder.tvDelete.setVisibility(View.GONE);
        }
        // Set on every bind; the praise loop below clears it again if the current user has already
        // praised this post.
        holder.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((CircleFriendActivity)context).CommentAndZan(position,userName,familyName,friendBean.getMessageId(),2);
            }
        });
        if(friendBean.getMessageMode().equals("1"))
        {
            // 表示是好友发表的说说
            if(publishPic!=null&&publishPic.length==1){

                // 这里是单个图片
                final String[] singerPic = publishPic;
                holder.ivShare.setVisibility(View.GONE);
                holder.ivImage.setVisibility(View.VISIBLE);
                // Shows the placeholder first so a recycled row does not keep the previous post's
                // picture while the new one loads.
                holder.ivImage.setImageResource(R.drawable.default_error);
                imageLoader.DisplayImage(publishPic[0], holder.ivImage, false);
                holder.ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ImageViewPager.class);
                        // Passes the one-element array with select 0, so the pager opens on that
                        // only image.
                        intent.putExtra("image", singerPic);
                        intent.putExtra("select", 0);
                        intent.putExtra("iscircle", true);
                        context.startActivity(intent);
                    }
                });
            }else if(publishPic!=null&&publishPic.length>1){
                // 这里是多个图片
                final String[] doublePic = publishPic;
                // Copies the URLs into a List because GridViewAdapter, an ArrayAdapter, takes a
                // List; a new adapter is built on each bind.
                List<String> lStrings = new ArrayList<String>();
                for(int i=0;i<publishPic.length;i++){
                    lStrings.add(publishPic[i]);
                }
                GridViewAdapter gridViewAdapter = new GridViewAdapter(context, R.layout.grid_item, lStrings);
                holder.evGrid.setAdapter(gridViewAdapter);
                holder.evGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context,ImageViewPager.class);
                        intent.putExtra("image", doublePic);
                        // Here position is the tapped grid cell, shadowing the row position, so
                        // the pager opens at the picture that was tapped.
                        intent.putExtra("select", position);
                        intent.putExtra("iscircle", true);
                        context.startActivity(intent);
                    }
                });
            }
            // Post text is stored hex-encoded and decoded here before display.
            holder.tvContent.setText(CHexConver.hexStr2Str(messageContent.getPublishContent()));
        }
        else if(friendBean.getMessageMode().equals("2"))
        {
            // Forwarded posts are only filled when the row has the single-image views; otherwise
            // the content and share action are left as they are.
            if(holder.ivImage != null){
                holder.ivImage.setVisibility(View.GONE);
                holder.ivShare.setVisibility(View.VISIBLE);
                // 分享的音乐：歌手#imkaz#歌名#imkaz#歌曲id
                final String[] shareMusic = CHexConver.hexStr2Str(messageContent.getPublishContent()).split("#imkaz#");

                // One-element arrays because the music service and player take arrays of songs
                // plus a start position, here 0.
                final String[] _ids = {shareMusic[2]};
                final String[] _titles = {shareMusic[1]};
                final String[] _artists = {shareMusic[0]};

                holder.ivShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks playback as not from local files before the service is started.
                        musicSp.setIsLocal(false);
                        Intent intent = new Intent();
                        intent.putExtra("_ids", _ids);
                        intent.putExtra("_titles", _titles);
                        intent.putExtra("_artists", _artists);
                        intent.putExtra("position", 0);
                        intent.putExtra("op", 1);
                        // The action plus the app's own package name address the music service
                        // inside this app; op 1 is passed to it as given.
                        intent.setAction("com.app.media.MUSIC_SERVICE");//服务的Action
                        intent.setPackage(context.getPackageName());
                        context.startService(intent);
                        // Set before opening the player so the flag is already true when this
                        // activity is paused.
                        gotoMusic = true;

                        Intent playIntent = new Intent(context, MusicPlayActivity.class);
                        playIntent.putExtra("_ids", _ids);
                        playIntent.putExtra("_titles", _titles);
                        playIntent.putExtra("_artists", _artists);
                        playIntent.putExtra("position", 0);
                        context.startActivity(playIntent);
                    }
                });
                // The row text is built from the decoded artist and title, not from the raw post
                // content.
                holder.tvContent.setText(context.getString(R.string.share_music)+":"+_artists[0]+"-"+_titles[0]);
            }

        }

        // 显示评论
        final List<CommentListBean> reviewList = messageContent.getCommentList();

        //显示赞
        final List<ClickPraiseBean> clickPraiseBeans = messageContent.getClickPraise();
        // With at least one praiser, the label, icon and name line are rebuilt from the list on
        // every bind.
        if(clickPraiseBeans!=null&&clickPraiseBeans.size()!=0){
            holder.tvZanNames.setVisibility(View.VISIBLE);
            holder.tvZan.setText(context.getResources().getString(R.string.praise));
            holder.ivZan.setBackgroundResource(R.drawable.icon_forum_praise);
            String zanContent = "";
            for(int i =0;i<clickPraiseBeans.size();i++){
                // If the logged-in user is among the praisers, the row shows the praised state and
                // the praise click is removed so a second praise is not sent from this row.
                if(clickPraiseBeans.get(i).getClickerUserName().equals(DemoApplication.getInstance().getUserName())){
                    holder.tvZan.setText(context.getResources().getString(R.string.already_praise));
                    holder.ivZan.setBackgroundResource(R.drawable.icon_forum_praised);
                    holder.llZan.setOnClickListener(null);
                }
                // The name line lists at most the first three praisers, each followed by "、", then
                // the last praiser plus the total count. With praisers A, B, C, D, E it reads
                // A、B、C、E then the count text with 5; D is skipped because i is 3 and not last.
                if(i==clickPraiseBeans.size()-1){
                    zanContent = zanContent+CHexConver.hexStr2Str(clickPraiseBeans.get(i).getClickerFamilyName())+context.getResources().getString(R.string.count_people_zan)+clickPraiseBeans.size()+context.getResources().getString(R.string.count_people);
                }else if(i<clickPraiseBeans.size()-1&&i<=2){
                    zanContent = zanContent+CHexConver.hexStr2Str(clickPraiseBeans.get(i).getClickerFamilyName())+"、";
                }
            }
            holder.tvZanNames.setText(zanContent);

            // SpannableString对象会保留所有的原始文本内容，并且可以为其添加多种样式。因此我们使用了该对象
            int currentlenght = 0;
            // Built from the text just set, so the span offsets below must follow the same name
            // order and separators used to build zanContent.
            SpannableString spannableString = new SpannableString(holder.tvZanNames.getText());
            // currentlenght moves only past the first up to three names and their separators; the
            // last name was appended right after them, so its span starts where currentlenght
            // stopped.
            for(int i =0;i<clickPraiseBeans.size();i++){
                if(i==clickPraiseBeans.size()-1){
                    // The last name's span covers just the name, without the count text after it;
                    // the click does nothing.
                    spannableString.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                        }
                    },currentlenght, currentlenght+CHexConver.hexStr2Str(clickPraiseBeans.get(i).getClickerFamilyName()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(i<clickPraiseBeans.size()-1&&i<=2){
                    // Spans for the listed names include the trailing "、", hence the +1 in both
                    // the end offset and the advance.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }
                    }, currentlenght, currentlenght+CHexConver.hexStr2Str(clickPraiseBeans.get(i).getClickerFamilyName()).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentlenght = currentlenght+CHexConver.hexStr2Str(clickPraiseBeans.get(i).getClickerFamilyName()).length()+1;
                }
            }
            holder.tvZanNames.setText(spannableString);
        }else{
            // With no praisers the name line is hidden and the label and icon reset, since a
            // recycled row may hold praised state.
            holder.tvZanNames.setVisibility(View.GONE);
            holder.tvZan.setText(context.getResources().getString(R.string.praise));
            holder.ivZan.setBackgroundResource(R.drawable.icon_forum_praise);
        }
        // Shows the comment count in parentheses only when there are comments.
        if(reviewList!=null&&reviewList.size()!=0){
            holder.tvReviewNum.setText(context.getResources().getString(R.string.review)+"("+reviewList.size()+")");
        }else{
            holder.tvReviewNum.setText(context.getResources().getString(R.string.review));
        }
        // 设置评论listview的内容
        ReviewAdapter raAdapter = new ReviewAdapter(context,reviewList,messageContent.getPublishUserName());
        holder.listReview.setAdapter(raAdapter);
        // Tapping a comment opens a reply to that commenter, with a prefix made from the
        // wating_for string and the commenter's decoded name; outside the circle screen taps do
        // nothing.
        holder.listReview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int reviewPosition,long id) {
                Log.d("reviewlist","reviewlist");
                if(isCommend){
                    ((CircleFriendActivity)context).showCommentViews(position,reviewList.get(reviewPosition).getCommentUserName(),CHexConver.hexStr2Str(reviewList.get(reviewPosition).getCommentFamilyName()),friendBean.getMessageId(),context.getString(R.string.wating_for)+CHexConver.hexStr2Str(reviewList.get(reviewPosition).getCommentFamilyName())+":",true);
                }
            }
        });

        // Praise and comment controls, and the tap on the whole post, are offered only on the
        // circle screen and never for posts whose publisher user name equals this fixed value.
        if(isCommend && !userName.equals("10000000000")){
            holder.llZan.setVisibility(View.VISIBLE);
            holder.llReview.setVisibility(View.VISIBLE);
            holder.rlCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CircleFriendActivity)context).showCommentViews(position,userName,familyName,friendBean.getMessageId(),"",false);
                }
            });
        }else if(!isCommend || userName.equals("10000000000")){
            holder.llZan.setVisibility(View.GONE);
            holder.llReview.setVisibility(View.GONE);
        }


        // The nested comment ListView is resized to fit all its rows after its adapter is set, so
        // every comment shows inside the outer row.
        ListUtil.setListViewHeightBasedOnChildren(holder.listReview);

        return convertView;
    }

    /**
     * Written on the pool thread in deleteCircle and read in the handler after message 5 is
     * posted.
     */
    private String deleteResult;
    /**
     * 删除朋友圈方法
     *
     * @param publishUserName
     * @param messageId
     */
    public void deleteCircle(final String publishUserName, final String messageId) {
        // One dialog is created lazily and reused for every delete.
        if (pd == null) {
            pd = new ProgressDialog(context);
        }
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(context.getResources().getString(R.string.deleteing)+"...");
        pd.show();
        // The message id and publisher user name go into the query string as given, without URL
        // encoding.
        final String deleteUrl = HttpUtils.SERVER + "/LoginAction?msgType=deleteFriendsMessage&messageId="
                + messageId+"&publishMessageUserName="+publishUserName;
        Log.d("deleteUrl", deleteUrl);
        MainActivity.cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                HttpUtils httpUtils = new HttpUtils();
                deleteResult = httpUtils
                        .getJsonContent(deleteUrl);
                Log.d("deleteResult", deleteResult);

                // Only an empty response counts as a network failure; a non-empty one is parsed
                // later and may still report failure through its result code.
                if (!deleteResult.equals("")) {
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    message.sendToTarget();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    message.sendToTarget();
                }
            }
        });
    }
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the adapter; the dialog and activity calls below need that to be the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                pd.dismiss();
                // The new object is replaced by the parse right after; unreadable JSON leaves the
                // field null.
                if (null == friendMessageBean) {
                    friendMessageBean = new FriendMessageBean();
                }
                try {
                    friendMessageBean = gson.fromJson(deleteResult,
                            FriendMessageBean.class);
                } catch (JsonSyntaxException e) {
                    friendMessageBean = null;
                }
                // Only result code "0" triggers a reload. The cast matches isCommend, so the
                // adapter must be hosted by CircleFriendActivity when true and HisCircleActivity
                // when false.
                if (null != friendMessageBean && "0".equals(friendMessageBean.getResultCode())) {
                    if(isCommend){
                        ((CircleFriendActivity)context).onResume();
                    }else{
                        ((HisCircleActivity)context).onResume();
                    }
                }
            } else if (msg.what == 6) {
                // Any empty response only dismisses the dialog and shows a network error toast.
                pd.dismiss();
                Toast.makeText(context,
                        context.getResources().getString(R.string.net_state_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Views of one row; fields missing from the inflated layout stay null.
     */
    private class ViewHolder{
        RelativeLayout rlCircle;
        TextView tvName;
        TextView tvArea;
        TextView tvAddress;
        TextView tvTime;
        TextView tvContent;
        TextView tvReviewNum;
        TextView tvDelete;
        LinearLayout llReview;
        LinearLayout llForward;
        LinearLayout llZan;
        CircleImageView ivHeader;
        //ListView中包含GridView
        //circle_item_pics.xml
        ExpandGridView evGrid;

        //forward_item_one.xml
        ImageView ivImage;

        ListView listReview;

        ImageView ivShare;

        ImageView ivZan;
        TextView tvZan;
        TextView tvZanNames;
        RelativeLayout rlCircleBottom;
    }
    /**
     * Adds the current user as a praiser on the cached content of that position and redraws; the
     * row must have been drawn before, or the cache lookup is null.
     */
    public void changeZanPress(int position){
        ClickPraiseBean clickPraiseBean = new ClickPraiseBean();
        clickPraiseBean.setClickerUserName(DemoApplication.getInstance().getUserName());
        // The family name is hex-encoded here to match server data, since the praise line decodes
        // every name with hexStr2Str.
        clickPraiseBean.setClickerFamilyName(CHexConver.str2HexStr(musicSp.getFamilyName()));
        FriendMessageBean.MessageContent messageContent = (FriendMessageBean.MessageContent) messageBeans.get(position+"");
        messageContent.getClickPraise().add(clickPraiseBean);
        notifyDataSetChanged();
    }
    /**
     * Adds a comment from the current user to the cached content of that position and redraws,
     * with the same requirement that the row was drawn earlier; content and owner family name are
     * stored as passed in.
     */
    public void changeReviewPress(String content,String owner,String ownerFamilyName,int position){
        CommentListBean commentListBean = new CommentListBean();
        commentListBean.setCommentContent(content);
        // Hex-encoded like the server data, because ReviewAdapter decodes the commenter's family
        // name before showing it.
        commentListBean.setCommentFamilyName(CHexConver.str2HexStr(musicSp.getFamilyName()));
        commentListBean.setCommentUserName(DemoApplication.getInstance().getUserName());
        commentListBean.setCommentOwnerFamilyName(ownerFamilyName);
        commentListBean.setCommentOwner(owner);
        FriendMessageBean.MessageContent messageContent = (FriendMessageBean.MessageContent) messageBeans.get(position+"");
        messageContent.getCommentList().add(commentListBean);
        notifyDataSetChanged();
    }
    // 圈子条目下的评论列表
    private class ReviewAdapter extends BaseAdapter{
        Context context;
        List<CommentListBean> list;
        String userName;
        LayoutInflater inflater ;
        /**
         * createUserName is the post author; a comment whose owner differs from it is shown as a
         * reply to that owner.
         */
        public ReviewAdapter(Context context,List<CommentListBean> list,String createUserName){
            this.list = list;
            this.context = context;
            this.userName = createUserName;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.circle_reviews_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            CommentListBean commentListBean = list.get(position);
            String reviewname = null;
            String commentname = null;
            String content = null;
            // Falls back to the raw user name when the commenter has no family name; otherwise the
            // hex family name is decoded.
            if(commentListBean.getCommentFamilyName()==null){
                reviewname = commentListBean.getCommentUserName();
            }else{
                reviewname = CHexConver.hexStr2Str(commentListBean.getCommentFamilyName());
            }
            // A reply to someone other than the post author gets the wating_for string, the
            // decoded owner family name and ":"; a comment on the author's post gets ":" only. An
            // exception while decoding leaves commentname null, and the spans are then skipped.
            if(!commentListBean.getCommentOwner().equals(userName)){
                try{
                    commentname = context.getString(R.string.wating_for)+CHexConver.hexStr2Str(commentListBean.getCommentOwnerFamilyName())+":";
                }catch(Exception e){

                }
            }else{
                commentname = ":";
            }
            content = CHexConver.hexStr2Str(commentListBean.getCommentContent());
            holder.content.setText(reviewname+commentname+content);
            // Rebuilds the line as a Spannable with smileys replaced, and the click spans are
            // added onto it.
            Spannable span = SmileUtils.getSmiledText(context, holder.content.getText().toString());

            // 第一次的文本点击事件
            if(reviewname!=null&&commentname!=null){
                int reviewlenght = reviewname.length();
                // The first span covers the commenter name at the start of the line; its click
                // does nothing.
                span.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                    }
                },0,reviewlenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 第二次的文本点击事件
                if(commentname.length()>1){
                    // With commenter "Ann" (3 chars), a prefix of k chars and owner "Bo",
                    // commentname is k+3 long, so the span runs from 3+k to 3+k+2 and covers "Bo"
                    // but not the ":".
                    int commentlenght = reviewlenght+commentname.length()-1;
                    span.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                        }
                    },reviewlenght+context.getString(R.string.wating_for).length(), commentlenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}
                // The text is set again with the span-bearing version; without this the plain text
                // from above would stay.
                holder.content.setText(span, TextView.BufferType.SPANNABLE);
            }

            return convertView;
        }
        private class ViewHolder{
            TextView content;
        }
    }

    /**
     * Grid cell adapter for posts with several pictures; each cell loads its URL through the outer
     * adapter's ImageLoader.
     */
    private class GridViewAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;
        private int res;
        private List<String> list;

        /**
         * Keeps the layout resource so getView can inflate it itself instead of using
         * ArrayAdapter's default text view binding.
         */
        public GridViewAdapter(final Context context,final int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId , objects);
            res=textViewResourceId;
            mInflater = LayoutInflater.from(context);
            list=objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView = mInflater.inflate(res, null);
                holder.ivContent=(ImageView) convertView.findViewById(R.id.iv_content);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // getItem comes from ArrayAdapter over the same list passed to the constructor, so the
            // cell shows the URL at that position.
            imageLoader.DisplayImage(getItem(position), holder.ivContent, false);
            return convertView;
        }
        private class ViewHolder{
            ImageView ivContent;
        }
    }
}
