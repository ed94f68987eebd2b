/*
 * Binds a list of comments to list rows, each showing an avatar, a name, a relative time, the text
 * and a nested list of replies. Tapping a comment's content area either sends the user to
 * LoginActivity through the hosting CommentActivity or opens a bottom popup with a reply box and
 * toggles the soft keyboard. Submitting posts the reply. On status 0 the new reply is appended in
 * memory to that comment's reply list and the activity is asked to refresh. Status 4 goes through
 * the handler to the activity's refreshUser. The popup, reply list and reply adapter are single
 * shared fields that are reused across rows.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CommentActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.bean.GetComment;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.ClickFilter;
import cn.lanrorel.zkb.utils.TimeUtils;
import cn.lanrorel.zkb.view.MyListView;
import cn.lanrorel.zkb.view.RoundImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
*
* 评论项的Adapter
*
* */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * The same list object the caller passed in; successful replies change its entries in place,
     * so the caller sees the new replies too.
     */
    private List<GetComment.TableEntity> comments;
    private NewInfo.Table1Entity info;
    private NewInfo.TableEntity info1;
    /**
     * Working field, overwritten on each row bind and each successful reply; it does not hold any
     * one row's replies over time.
     */
    private List<GetComment.TableEntity.ReplyEntity> replyEntities;
    /**
     * At most one popup exists at a time; the dismiss listener sets this back to null so the next
     * tap builds a new one.
     */
    private PopupWindow mPopupWindow;
    /**
     * Sent as "Aid" in reply posts and passed on to every CommentReplyAdapter.
     */
    private String id;
    private RequestQueue imageQueue;
    private InputMethodManager imm;
    /**
     * Re-read from MyApplication on every submit, so a login that happens after construction is
     * picked up.
     */
    private User user;
    private CommentReplyAdapter replyAdapter;
    private CommentActivity commentActivity;


    /**
     * The no-argument Handler uses the looper of the thread that constructs the adapter; message
     * what 4 from a reply response runs commentActivity.refreshUser on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    commentActivity.refreshUser();
                    break;

            }
        }
    };

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        RoundImageView iv_head;
        TextView tv_name, tv_time, tv_content, tv_more;
        LinearLayout iv_content;
        MyListView lv_reply;
    }

    /**
     * Stores the collaborators and prepares the image loader before the list asks for any row.
     */
    public CommentAdapter(Context context, List<GetComment.TableEntity> list, String Id, NewInfo.Table1Entity info, NewInfo.TableEntity info1, CommentActivity activity) {
        this.comments = list;
        this.context = context;
        this.id = Id;
        this.info = info;
        this.info1 = info1;
        this.commentActivity = activity;
        initImageLoad();
    }


    /**
     * @name 初始化imageLoader
     */
    private void initImageLoad() {
        // Both the queue and the loader come from NetworkSingleton, created with this adapter's
        // context.
        imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
        imageLoader = NetworkSingleton.createInstance(context).getImageLoader();
    }

    /**
     * 加载图片URL
     *
     * @param requestUrl,url
     * @param imageView,ImageView
     */
    private void LoadImage(String requestUrl, NetworkImageView imageView) {

        // The default and error images are both head_default, so a missing, null or broken avatar
        // URL ends up showing the same placeholder.
        imageView.setDefaultImageResId(R.drawable.head_default);
        imageView.setErrorImageResId(R.drawable.head_default);
        imageView.setImageUrl(requestUrl, imageLoader);

    }
    private void popupInputMethodWindow() {
        // Posting with zero delay runs the toggle after the current click finishes, that is after
        // the popup is on screen. toggleSoftInput flips the keyboard's state rather than forcing
        // it open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }


    @Override
    public int getCount() {
        // One row per comment; the list must not be null.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates comment_item and caches its views; a recycled row reuses its holder.
        // Every field below is therefore set on both branches so no stale data stays.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.comment_item, null);
            holder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_content = (LinearLayout) convertView.findViewById(R.id.iv_comment);
            holder.lv_reply = (MyListView) convertView.findViewById(R.id.lv_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The nested reply list appears only when there is at least one reply. Each bind builds a
        // fresh CommentReplyAdapter with the article id, this comment's id and the activity.
        if (comments.get(position).getReply() == null || comments.get(position).getReply().size() == 0) {
            holder.lv_reply.setVisibility(View.GONE);
        } else {
            holder.lv_reply.setVisibility(View.VISIBLE);
            replyEntities = comments.get(position).getReply();
            replyAdapter = new CommentReplyAdapter(context, replyEntities, id, comments.get(position).getId(),commentActivity);
            holder.lv_reply.setAdapter(replyAdapter);
        }
        if (!TextUtils.isEmpty(comments.get(position).getIcon())) {
            LoadImage(comments.get(position).getIcon(), holder.iv_head);
        } else {
            // Passing null still resets a recycled row's avatar to the placeholder.
            LoadImage(null, holder.iv_head);
        }
        if (!TextUtils.isEmpty(comments.get(position).getUserName())) {
            holder.tv_name.setText(comments.get(position).getUserName());
        } else {
            holder.tv_name.setText("");
        }
        if (comments.get(position).getCreateTime() != null) {
            // The parsed creation time is compared with now. For example, a comment created 500 ms
            // ago, or stamped slightly in the future so the difference is negative, shows "刚刚".
            // One created 5 minutes ago is formatted by TimeUtils.getTime.
            if ((System.currentTimeMillis() - changDate(comments.get(position).getCreateTime())) < 1000)
                holder.tv_time.setText("刚刚");
            else {
                holder.tv_time.setText(TimeUtils.getTime(changDate(comments.get(position).getCreateTime())));
            }
        } else {
            holder.tv_time.setText("");
        }
        if (comments.get(position).getContent() != null) {
            holder.tv_content.setText(comments.get(position).getContent());
        } else {
            holder.tv_content.setText("");
        }
        // The listener is reattached on every bind so it captures this row's current holder and
        // position rather than the ones from a recycled use.
        holder.iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commentActivity.isLogin()) {
                    T.showShort(context, "请先登录");
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Started through commentActivity with request code 1 so the login result goes
                    // back to the activity, not the adapter.
                    commentActivity.startActivityForResult(intent, 1);
                } else {
                    // The popup must be shown before the keyboard is toggled so the input has a
                    // window to attach to.
                    showPopupWindow(holder.iv_content,position);
                    popupInputMethodWindow();

                }


            }
        });
        return convertView;
    }

    /**
     * Inflates a fresh popup layout each call and wires its text box and button to post a reply to
     * comments.get(position). The PopupWindow itself is created only when the field is null.
     */
    private void showPopupWindow(View view, final int position) {
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popupwindow_comment, null);
        final EditText tv = (EditText) rl.findViewById(R.id.tv_send);
        final Button btu = (Button) rl.findViewById(R.id.btu_send);
        btu.setText("回 复");
        // The hint names the comment's author, for example "请回复 Alice:" for a user named Alice.
        tv.setHint("请回复 " + comments.get(position).getUserName() + ":");
        // 创建PopupWindow对象
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 设置使其获取焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置PopupWindow的背景
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A non-null background lets the popup react to the back key and dismiss itself on older
        // platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置PopupWindow弹出和退出时的动画。
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the bottom of the window that holds the tapped view, full width, with height
        // set by content.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        //消失监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Clearing the field here is what lets the next showPopupWindow build a new
                // window.
                mPopupWindow = null;

            }
        });
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;

            }
        });
        // The keyboard's action key follows the same submit path as the button. It always returns
        // true, so the action is used up even when nothing is sent.
        tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Nothing is sent unless ClickFilter.filter() returns true.
                if (ClickFilter.filter()) {
                    final String str = tv.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // Buid and Busername are sent as null, and Cid is the tapped comment's id.
                        // The token comes from the current user.
                        user = MyApplication.getApplication().getCurrentUser();
                        Map<String, Object> map = new HashMap<>();
                        map.put("Uid", user.getId());
                        map.put("Buid", null);
                        map.put("Busername", null);
                        map.put("Cid", comments.get(position).getId());
                        map.put("Aid", id);
                        map.put("LoginToken", user.getToken());
                        map.put("Content", str);
                        // The callback arrives later; position and str are captured, so the reply
                        // targets the comment that was tapped.
                        MyHttpRequest.sendPost(map, "https://app.replyhost.example/api//CommentApi/AddReplyPost", new MyHttpRequest.MyRequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject obj = new JSONObject(responseInfo.result);
                                    int status = obj.getInt("status");
                                    // Status 4 goes to the handler, 0 adds the reply locally, and
                                    // 1 shows a failure toast. Any other status does nothing
                                    // visible.
                                    if (4 == status) {
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        handler.sendMessage(msg);
                                    } else if (status == 0) {
                                        // Builds a local reply from the sent text and the current
                                        // user's name with Buid "0", and appends it to the
                                        // comment's reply list. A null list is first replaced with
                                        // a new one, so the reply shows without reloading from the
                                        // server.
                                        GetComment.TableEntity tableEntity = comments.get(position);
                                        GetComment.TableEntity.ReplyEntity replyEntity = new GetComment.TableEntity.ReplyEntity();
                                        replyEntity.setContent(str);
                                        replyEntity.setBuid("0");
                                        replyEntity.setUsername(user.getUserName());
                                        replyEntities = tableEntity.getReply();
                                        if (replyEntities == null) {
                                            replyEntities = new ArrayList<GetComment.TableEntity.ReplyEntity>();
                                            replyEntities.add(replyEntity);
                                            tableEntity.setReply(replyEntities);
                                        } else {
                                            replyEntities.add(replyEntity);
                                            tableEntity.setReply(replyEntities);
                                        }
                                        // The activity refreshes the list first, then the success
                                        // toast appears and the popup closes, which clears
                                        // mPopupWindow through the dismiss listener.
                                        commentActivity.refreshAdapter();
                                        showToast();
                                        mPopupWindow.dismiss();
                                    } else if (1 == status) {
                                        Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    // A response that is not valid JSON, or has no integer
                                    // "status", is only logged; the popup stays open with its
                                    // text.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                                // Transport failures keep the popup and its text so the user can
                                // retry.
                                Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                return true;
            }
        });

        // The send button repeats the action-key flow. Any change to the request fields or to the
        // status handling must be made in both listeners.
        btu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickFilter.filter()) {
                    final String str = tv.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        user = MyApplication.getApplication().getCurrentUser();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("Uid", user.getId());
                        map.put("Buid", null);
                        map.put("Busername", null);
                        map.put("Cid", comments.get(position).getId());
                        map.put("Aid", id);
                        map.put("LoginToken", user.getToken());
                        map.put("Content", str);
                        // Same endpoint, fields and callback as the action-key path above.
                        MyHttpRequest.sendPost(map, "https://app.replyhost.example/api//CommentApi/AddReplyPost", new MyHttpRequest.MyRequestCallBack() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject obj = new JSONObject(responseInfo.result);
                                    int status = obj.getInt("status");
                                    if (4 == status) {
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        handler.sendMessage(msg);
                                    } else if (status == 0) {
                                        GetComment.TableEntity tableEntity = comments.get(position);
                                        GetComment.TableEntity.ReplyEntity replyEntity = new GetComment.TableEntity.ReplyEntity();
                                        replyEntity.setContent(str);
                                        replyEntity.setBuid("0");
                                        replyEntity.setUsername(user.getUserName());
                                        replyEntities = tableEntity.getReply();
                                        if (replyEntities == null) {
                                            replyEntities = new ArrayList<GetComment.TableEntity.ReplyEntity>();
                                            replyEntities.add(replyEntity);
                                            tableEntity.setReply(replyEntities);
                                        } else {
                                            replyEntities.add(replyEntity);
                                            tableEntity.setReply(replyEntities);
                                        }
                                        commentActivity.refreshAdapter();
                                        showToast();
                                        mPopupWindow.dismiss();
                                    } else if (1 == status) {
                                        Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                }


            }
        });
    }


    /**
     * Shows "回复成功" centered for the long duration, with the check image placed before the text in
     * the toast's own LinearLayout.
     */
    private void showToast() {
        Toast toast = Toast.makeText(context, "回复成功", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(R.drawable.checked);
        toastView.addView(imageCodeProject, 0);
        toast.show();
    }


    //String转换为时间戳
    public long changDate(String strTime) {
        long time = 0;
        Date currentTime = null;
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {

            currentTime = formatter.parse(strTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        time = currentTime.getTime();
        return time;

    }



}
