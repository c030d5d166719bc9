/*
 * The personal profile tab: it inflates its layout, binds every clickable row to one click
 * handler, and fills the header from the account stored in shared preferences. prepareData loads
 * the account field, and the icon, share and checkbox handlers all read it. Because prepareData
 * writes to the views that prepareView looks up, it only works after onCreateView has run. Rows
 * either open screens directly or open them for a result that reloads the header or refreshes the
 * coupon state. Sharing and logout run through OnekeyShare and a confirmation dialog.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.AboutWeiTownActivity;
import com.telvador.umi.AccountChangePswActivity;
import com.telvador.umi.DiscountCouponNewActivity;
import com.telvador.umi.ImageViewZoomActivity;
import com.telvador.umi.MainActivity;
import com.telvador.umi.PersonalMessageActivity;
import com.telvador.umi.QrBusinessCardActivity;
import com.telvador.umi.R;
import com.telvador.umi.SettingContact;
import com.telvador.umi.SettingPolicyActivity;

import java.util.List;

public class HomePersonalFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Used only as the log tag when the share button is clicked.
     */
    private static final String TAG = "HomePersonalFragment";
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_phone;
    private RelativeLayout rl_personal_message;
    private RelativeLayout rl_psw;
    private RelativeLayout rl_my_qr;
    private RelativeLayout rl_my_coupon;
    private ImageView iv_coupon_tag_new;
    private RelativeLayout rl_share;
    private Button btn_logout;
    private CheckBox cb_notice_voice;
    private RelativeLayout rl_check;
    private RelativeLayout rl_about;
    private RelativeLayout rl_police;
    private RelativeLayout rl_contact_us;

    /**
     * Stays null until prepareData loads it. The icon zoom and share rows check it before use, and
     * the sound checkbox needs it for its preference key.
     */
    private Account account;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the same default header drawable while loading, for an empty URI and on failure, so
     * the avatar slot is never blank. Loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
                    .showImageForEmptyUri(R.drawable.default_header)
                    .showImageOnFail(R.drawable.default_header).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

    /**
     * Created lazily on the first confirmed logout and reused for later ones.
     */
    private DeviceService deviceService;

    // for onekeyshare
    private boolean isJumpOutOfAppSharing = false;
    /**
     * Request codes that onActivityResult uses to tell the two returning screens apart.
     */
    private static final int MESSAGE_INTENT = 1;
    private static final int INTENT_DISCOUNTCOUPON = 2;

    /**
     * Obtained lazily on the first call to sendNotification.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot set to false, because the fragment's container attaches the
        // returned view itself.
        View contentView = inflater.inflate(R.layout.home_personal_fragment, container, false);

        prepareView(contentView);
        return contentView;
    }

    /**
     * Looks up the views and registers this fragment as click listener on each row. The name,
     * phone and new-coupon tag views are display only and get no listener.
     */
    private void prepareView(View contentView)
    {
        iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);

        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);

        rl_personal_message = (RelativeLayout) contentView.findViewById(R.id.rl_personal_message);
        rl_personal_message.setOnClickListener(this);

        rl_psw = (RelativeLayout) contentView.findViewById(R.id.rl_psw);
        rl_psw.setOnClickListener(this);

        rl_my_qr = (RelativeLayout) contentView.findViewById(R.id.rl_my_qr);
        rl_my_qr.setOnClickListener(this);

        rl_my_coupon = (RelativeLayout) contentView.findViewById(R.id.rl_my_coupon);
        rl_my_coupon.setOnClickListener(this);

        iv_coupon_tag_new = (ImageView) contentView.findViewById(R.id.iv_coupon_tag_new);

        rl_share = (RelativeLayout) contentView.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);

        btn_logout = (Button) contentView.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        cb_notice_voice = (CheckBox) contentView.findViewById(R.id.cb_notice_voice);
        // Stores one int per account cid: checked writes 0 and unchecked writes 1. prepareData
        // reads the same key back with the same meaning. Its setChecked calls also fire this
        // listener, which rewrites the value it just read.
        cb_notice_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // true is checked
                if (account != null)
                {
                    if (isChecked)
                    {
                        SharePreferenceHelper.setIntValue(getActivity(), account.getCid(), 0);
                    } else
                    {
                        SharePreferenceHelper.setIntValue(getActivity(), account.getCid(), 1);
                    }
                }
            }
        });

        rl_check = (RelativeLayout) contentView.findViewById(R.id.rl_check);
        rl_check.setOnClickListener(this);
        rl_about = (RelativeLayout) contentView.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_police = (RelativeLayout) contentView.findViewById(R.id.rl_police);
        rl_police.setOnClickListener(this);
        rl_contact_us = (RelativeLayout) contentView.findViewById(R.id.rl_contact_us);
        rl_contact_us.setOnClickListener(this);

    }

    public void prepareData()
    {
        // Returns early when the fragment is detached, because the preference reads need a
        // context.
        if (getActivity() == null)
            return;
        account = SharePreferenceHelper.GetAccount(getActivity());
        if (account != null)
        {
            // Only a value that StringUtils accepts as an image URL goes to ImageLoader. Anything
            // else shows the default header directly.
            if (StringUtils.isImageUrl(account.getIconurl()))
            {
                imageLoader.displayImage(account.getIconurl(), iv_icon, options);
            } else
                iv_icon.setImageResource(R.drawable.default_header);
            String realName = account.getRealname();
            String phone = account.getMobile();
            if (StringUtils.isEmpty(realName))
            {
                realName = "";
            }
            if (!StringUtils.isEmpty(phone))
            {
                // Masks the middle of 11-character numbers. For example, "13812345678" keeps
                // characters 0 to 2 ("138"), adds "****", then appends from index 7 ("5678"),
                // giving "138****5678". Numbers of any other length are shown unchanged.
                if (StringUtils.isNotEmpty(phone) && (phone.length() == 11))
                {
                    phone = new StringBuilder(phone.substring(0, 3)).append("****")
                                    .append(phone.substring(7, phone.length())).toString();
                }
            } else
                phone = "";
            tv_name.setText(realName);
            tv_phone.setText(phone);

            int notifysound = SharePreferenceHelper.getIntValue(getActivity(), account.getCid());
            // Ticks the box only for a stored 0. Any other value clears it.
            if (notifysound == 0)
            {
                // 开
                cb_notice_voice.setChecked(true);
            } else
            {
                // 关闭
                cb_notice_voice.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_icon:
            // Without an image URL, tapping the avatar does nothing, so the default header never
            // opens the zoom screen.
            if (account != null && StringUtils.isImageUrl(account.getIconurl()))
            {
                Intent intent = new Intent(getActivity(), ImageViewZoomActivity.class);
                intent.putExtra("imageurl", account.getIconurl());
                startActivity(intent);
            }
            break;
        case R.id.rl_personal_message:
            // Opened for a result so that a RESULT_OK return reloads the name, phone and avatar
            // through prepareData.
            startActivityForResult(new Intent(getActivity(), PersonalMessageActivity.class), MESSAGE_INTENT);
            break;
        case R.id.rl_psw:
            startActivity(new Intent(getActivity(), AccountChangePswActivity.class));
            break;
        case R.id.rl_my_qr:
            startActivity(new Intent(getActivity(), QrBusinessCardActivity.class));

            break;
        case R.id.rl_my_coupon:
            // Opened for a result; a RESULT_OK return updates the coupon tag and sends the local
            // refresh broadcast.
            startActivityForResult(new Intent(getActivity(), DiscountCouponNewActivity.class), INTENT_DISCOUNTCOUPON);
            break;
        case R.id.rl_share:
            // showShare needs the account's cid and real name.
            if (account != null)
                showShare();
            break;
        case R.id.rl_check:
            checkNewVersion();
            break;
        case R.id.rl_about:
            startActivity(new Intent(getActivity(), AboutWeiTownActivity.class));
            break;
        case R.id.rl_police:
            startActivity(new Intent(getActivity(), SettingPolicyActivity.class));
            break;
        case R.id.rl_contact_us:
            startActivity(new Intent(getActivity(), SettingContact.class));
            break;
        case R.id.btn_logout:
            logout();
            break;
        default:
            break;
        }
    }

    public void checkNewVersion()
    {
        // The loading indicator is hidden in both callbacks, so it closes whether the check
        // finishes or fails.
        showLoading(getResources().getString(R.string.check_new_version));
        UpdateVersionHelper versionHelper = new UpdateVersionHelper(getActivity());
        versionHelper.checkUpdate(new PostRecordResponseListener()
        {

            @Override
            public void onFinish(String succString)
            {
                hideLoading();
            }

            @Override
            public void onFailed(String failString)
            {
                hideLoading();
                // The failure path hides the loader and also shows a toast with the
                // present_new_version string.
                ToastHelper.showMsg(getActivity(), getResources().getString(R.string.present_new_version), true);
            }
        });
    }

    // 是否显示新卡券标示
    public void showCouponNewTag(boolean showFlag)
    {
        // Uses GONE rather than INVISIBLE, so the hidden tag takes no layout space.
        if (showFlag)
            iv_coupon_tag_new.setVisibility(View.VISIBLE);
        else
            iv_coupon_tag_new.setVisibility(View.GONE);
    }

    private void logout()
    {
        // The dialog is shown first, and then its title, content and buttons are looked up and
        // filled in.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.qr_dialog);
        dialog.show();
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText("确定退出");

        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        // INVISIBLE hides the content text but keeps its space in the dialog layout.
        tv_content.setVisibility(View.INVISIBLE);
        tv_content.setText("");

        ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
        // The cancel icon and the cancel button both only close the dialog without logging out.
        imag_cancel.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes the dialog and starts device-token unregistration asynchronously.
                // popupLogin is then called at once without waiting, and both callbacks only log,
                // so logout continues whether unregistration succeeds or fails. The cast requires
                // the host activity to be MainActivity.
                dialog.cancel();

                // 注销设备
                if (deviceService == null)
                    deviceService = new DeviceService(getActivity());
                deviceService.unregisterDeviceToken(new PostRecordResponseListener()
                {

                    @Override
                    public void onFinish(String succString)
                    {
                        Log.i("Logout", "un register device suc");
                    }

                    @Override
                    public void onFailed(String failString)
                    {
                        Log.e("Logout", "un register device failed");
                    }
                });

                ((MainActivity) getActivity()).popupLogin();
            }
        });
        Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    private void showShare()
    {
        // Reloads the account if it is still null, because the cid and real name below are read
        // from it.
        if (account == null)
        {
            account = SharePreferenceHelper.GetAccount(getActivity());
        }
        CommunityAllResp resp = SharePreferenceHelper.getCurrentCommunityResp(getActivity(), account.getCid());
        // Falls back to the literal "本校" when no community response is stored for this cid.
        String cName = "本校";
        if (resp != null)
        {
            cName = resp.getName();
        }

        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // Records that the user picked a share platform. The flag stays true until something calls
        // setJumpOutOfAppSharing; nothing in this class sets it back to false.
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener()
        {
            @Override
            public void onClick(View v, List<Object> checkedPlatforms)
            {
                isJumpOutOfAppSharing = true;
                Log.i(TAG, "isJumpOutOfAppSharing = " + isJumpOutOfAppSharing);
            }
        });
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(new StringBuilder().append(account.getRealname()).append("邀请您立刻加入").toString());
        // 标题链接
        oks.setTitleUrl(getString(R.string.share_url));
        // 分享文本
        oks.setText(new StringBuilder().append(account.getRealname()).append("推荐校里Uni，收录200张").append(cName)
                        .append("商家会员卡，躺着领卡，立享服务。").append("http://www.campusapp.example/").toString());
        // 链接地址
        oks.setUrl(getString(R.string.share_url));
        // 评论
        oks.setComment(getString(R.string.share));
        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl(getString(R.string.share_url));

        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Only delegates to the superclass; the fragment releases nothing of its own here.
     */
    @Override
    public void onDestroy()
    {

        super.onDestroy();
    }

    /**
     * The broadcast is local, so only receivers in this process registered for the
     * "ACTION_LOCAL_REFRESH_HOME_CARD" action receive it. The intent carries no extras.
     */
    private void sendNotification()
    {
        if (mLocalBroadcastManager == null)
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        Intent data = new Intent();
        data.setAction("ACTION_LOCAL_REFRESH_HOME_CARD");

        mLocalBroadcastManager.sendBroadcast(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK matters for either request code. Cancelled results and unknown request
        // codes fall through with no effect.
        if (requestCode == MESSAGE_INTENT)
        {
            if (resultCode == getActivity().RESULT_OK)
            {
                // 更新信息
                prepareData();
            }
        } else if (requestCode == INTENT_DISCOUNTCOUPON)
        {
            if (resultCode == getActivity().RESULT_OK)
            {
                // The null check covers a result arriving after detach, but the broadcast is still
                // sent in that case.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null)
                {
                    mainActivity.showCouponNewTag();
                }
                sendNotification();
            }
        }
    }

    /**
     * Exposes the flag set by the share button click, so code outside the fragment can tell
     * whether a share left the app.
     */
    public boolean isJumpOutOfAppSharing()
    {
        return isJumpOutOfAppSharing;
    }

    /**
     * Lets the caller clear the flag after handling the return from sharing; this class never
     * resets it itself.
     */
    public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing)
    {
        this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
    }

}
