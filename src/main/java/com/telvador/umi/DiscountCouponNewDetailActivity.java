/*
 * Shows one coupon batch and its serial numbers: a list header with the coupon's image, amount,
 * used, available and expired counts, type icon and shop, above one row per serial number. The
 * batch arrives either as a serialized extra or, when that is absent, is fetched by tid through
 * DiscountCouponService; both paths end in prepareData, which fills the shared datas list that the
 * adapter, the counters and the transfer flow all read. Tapping a row either opens a QR dialog for
 * that serial number or, for one fixed business id, runs a confirm-then-redeem ticket flow.
 * Transfers and redemptions set flags that make the back action return RESULT_OK to the caller.
 */
package com.telvador.umi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.adapter.DiscountCouponNewSNListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.DiscountCouponQRDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick method serves every clickable header and title-bar view, dispatching on the view id.
 */
public class DiscountCouponNewDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DiscountCouponNewDetailActivity";

    private static int INTENT_ACTION_OPEN_CARD_DETAIL = 1;
    private static int INTENT_ACTION_OPEN_NOT_CARD_DETAIL = 1;
    private static int INTENT_ACTION_OPEN_GIVE_TO = 2;

    private DiscountCouponNewListResp discountCouponNewListResp;
    /**
     * Every serial number of the batch, in the order the adapter shows them; the adapter was built
     * on this same list, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<DiscountCouponNewSnInfoResp> datas = new ArrayList<DiscountCouponNewSnInfoResp>();
    /**
     * Rebuilt by getAvailableData before each transfer and read again in onActivityResult to
     * remove the transferred entries, so it must not be rebuilt between those two points.
     */
    private ArrayList<DiscountCouponNewSnInfoResp> availableDatas = new ArrayList<DiscountCouponNewSnInfoResp>();

    private ListView listview;
    private Account account;

    private DiscountCouponNewSNListAdapter adapter;
    private DiscountCouponQRDialog largeDialog;

    private DiscountCouponService discountCouponService;

    private Button btnBack, btn_giveto;

    private TextView tv_price, tv_already_use, tv_available, tv_expire, tv_coupon_title, tv_coupon_memo, tv_shop_name, txt_address;
    private ImageView iv_coupon_image, iv_coupon_type;
    private Button btn_shop_tel;
    private LinearLayout linearlayout_shop_detail;
    private Button btn_shop_detail;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder3) // resource or drawable
            .showImageForEmptyUri(R.drawable.placeholder3) // resource or
            // drawable
            .showImageOnFail(R.drawable.placeholder3) // resource or drawable
            .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .build();

    /**
     * Set once a transfer comes back with data; with useTicket it makes backClicked report
     * RESULT_OK.
     */
    private boolean isSuccess = false;

    private boolean useTicket = false;

    /**
     * Set just before dialing the shop, so onResume can tell that the app is coming back from the
     * phone call.
     */
    private boolean isJumpOutOfThirdApp = false;

    /**
     * Row index of the ticket awaiting redemption; upData marks this row as used once the service
     * confirms.
     */
    private int clickItem = 0;
    /**
     * Despite its name, true while a ticket confirmation or request is pending; it blocks a second
     * dialog and is reset on cancel, success and failure.
     */
    private boolean canClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_coupon_new_details_activity);
        prepareView();
        // Runs after prepareView because prepareData writes into the header views and the adapter
        // created there.
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        discountCouponNewListResp = (DiscountCouponNewListResp) intent.getSerializableExtra("discountCouponNewListResp");
        String tid = intent.getStringExtra("tid");
        // The account supplies the customer id that popupLargeQR writes into each QR code.
        account = SharePreferenceHelper.GetAccount(getApplicationContext());
        // Without the serialized batch the screen loads by tid; when tid is also empty nothing is
        // loaded and the header keeps its layout defaults.
        if (discountCouponNewListResp == null) {
            if (StringUtils.isNotEmpty(tid)) {
                getSNInfo(tid);
            }
        } else {
            prepareData();
        }
    }

    private void prepareView() {

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btn_giveto = (Button) findViewById(R.id.btn_giveto);
        btn_giveto.setOnClickListener(this);

        // Inflated with no parent and attached with addHeaderView before setAdapter, so it scrolls
        // with the serial-number rows.
        View header = LayoutInflater.from(this).inflate(R.layout.discount_coupon_new_details_header, null);

        iv_coupon_image = (ImageView) header.findViewById(R.id.iv_coupon_image);
        iv_coupon_image.setOnClickListener(this);

        tv_price = (TextView) header.findViewById(R.id.tv_price);

        tv_already_use = (TextView) header.findViewById(R.id.tv_already_use);
        tv_available = (TextView) header.findViewById(R.id.tv_available);
        tv_expire = (TextView) header.findViewById(R.id.tv_expire);
        tv_coupon_title = (TextView) header.findViewById(R.id.tv_coupon_title);
        tv_coupon_memo = (TextView) header.findViewById(R.id.tv_coupon_memo);
        iv_coupon_type = (ImageView) header.findViewById(R.id.iv_coupon_type);

        tv_shop_name = (TextView) header.findViewById(R.id.tv_shop_name);
        txt_address = (TextView) header.findViewById(R.id.txt_address);
        btn_shop_tel = (Button) header.findViewById(R.id.btn_shop_tel);
        btn_shop_tel.setOnClickListener(this);

        linearlayout_shop_detail = (LinearLayout) header.findViewById(R.id.linearlayout_shop_detail);
        linearlayout_shop_detail.setOnClickListener(this);

        btn_shop_detail = (Button) header.findViewById(R.id.btn_shop_detail);
        btn_shop_detail.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        listview.addHeaderView(header);

        adapter = new DiscountCouponNewSNListAdapter(this, datas);
        adapter.setItemBtnOnClickListener(new ItemBtnOnClickListener() {
            @Override
            public void clickFinish(int position) {
                // Guards against a position beyond the backing list.
                if (position < datas.size()) {
                    DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp = datas.get(position);
                    // Batches with this exact business id are redeemed in the app as tickets; all
                    // others show a QR code for scanning.
                    if("10113187".equals(discountCouponNewListResp.getBid())) {

                        // A start date later than today blocks use with a toast.
                        if (beforDate(discountCouponNewSnInfoResp.getStart_date())) {
                            ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, "优惠劵未到使用期", true);
                        } else if (!canClick) {
                            // Set before the dialog opens so further taps are ignored until the
                            // dialog or the service call resets it.
                            canClick = true;
                            clickItem = position;
                            //处理检票
                            showDialog(discountCouponNewSnInfoResp.getSn());
                        }
                    } else {
                        popupLargeQR(discountCouponNewSnInfoResp);
                    }
                }
            }
        });
        listview.setAdapter(adapter);
    }

    private void prepareData(){
        if(discountCouponNewListResp != null){
            List<DiscountCouponNewSnInfoResp> data = discountCouponNewListResp.getSns();
            // Items are appended, not replacing existing ones, so calling prepareData twice for
            // the same batch lists its serial numbers twice.
            if (data != null && data.size() > 0) {
                datas.addAll(data);
                adapter.notifyDataSetChanged();
            }

            if (StringUtils.isNotEmpty(discountCouponNewListResp.getImageurl())) {
                imageLoader.displayImage(discountCouponNewListResp.getImageurl(), iv_coupon_image, options);
            } else {
                iv_coupon_image.setVisibility(View.GONE);
            }

            tv_price.setText(discountCouponNewListResp.getAmount());

            tv_already_use.setText("已用(" + discountCouponNewListResp.getUsed() + ")");
            tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
            tv_expire.setText("过期(" + discountCouponNewListResp.getExpire() + ")");
            tv_coupon_title.setText(discountCouponNewListResp.getTitle());
            tv_coupon_memo.setText(discountCouponNewListResp.getContents());

            // Values other than "0", "1" and "2" leave the type icon unset.
            String isalliance = discountCouponNewListResp.getIsalliance();
            if ("0".equals(isalliance)) {// 普通券
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_common);
            } else if ("1".equals(isalliance)) {// 联盟券
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_alliance);
            } else if ("2".equals(isalliance)) {// 车票券
                iv_coupon_type.setBackgroundResource(R.drawable.coupon_type_ticket);
            }

            tv_shop_name.setText(discountCouponNewListResp.getName());
            txt_address.setText("地址：" + discountCouponNewListResp.getAddress());
        }
    }

    /**
     * The service is created lazily and reused by every later request from this screen.
     */
    private void getSNInfo(final String tid) {
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading(getResources().getString(R.string.loading_data));
        discountCouponService.getSNNewInfo(tid, new GetOneRecordListener<DiscountCouponNewListResp>() {
            @Override
            public void onFinish(DiscountCouponNewListResp data) {
                hideLoading();
                // A null result closes the loader and changes nothing, so the screen stays empty
                // without a message.
                if (data != null) {
                    discountCouponNewListResp = data;
                    prepareData();
                }
            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, message, false);
            }
        });
    }

    /**
     * Used for shops with no card count; on success it opens the non-card detail screen with the
     * fetched store data.
     */
    private void getOfflineCardInfo(String bid) {
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading("");

        discountCouponService.getOfflineCardInfo(bid, new GetOneRecordListener<CardStoreResp>() {
            @Override
            public void onFinish(CardStoreResp data) {
                hideLoading();
                if (data != null) {
                    Intent intent = new Intent(DiscountCouponNewDetailActivity.this, NotCardDetailsActivity.class);
                    intent.putExtra("CardStoreResp", data);
                    intent.putExtra("CardType", "CardStore");
                    startActivityForResult(intent, INTENT_ACTION_OPEN_NOT_CARD_DETAIL);
                }
            }

            @Override
            public void onFailed(String message) {
                hideLoading();
                ToastHelper.showMsg(DiscountCouponNewDetailActivity.this, message, false);
            }
        });
    }

    private void popupLargeQR(DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp){
        // Both the batch and the selected serial number are needed to build the code, so either
        // being null shows nothing.
        if (discountCouponNewListResp == null || discountCouponNewSnInfoResp == null) {
            return;
        }
        String code = "";
        // Ticket-type coupons add the TYPE parameter to the encoded URL; the other types encode
        // only the business id, the customer id and the serial number.
        if (discountCouponNewListResp != null && "2".equals(discountCouponNewListResp.getIsalliance())) {// 车票券
            code = "http://www.coupon-host.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid() + "&SN=" + discountCouponNewSnInfoResp.getSn()
                    + "&TYPE=" + discountCouponNewListResp.getIsalliance();
        } else {
            code = "http://www.coupon-host.example/?B=" + discountCouponNewListResp.getBid() + "&C=" + account.getCid() + "&SN=" + discountCouponNewSnInfoResp.getSn();
        }

        // The dialog is created on first use and filled with this code on every call.
        if (largeDialog == null) {
            Log.e("fake member", "show first");
            largeDialog = new DiscountCouponQRDialog(DiscountCouponNewDetailActivity.this, R.style.qr_dialog);
        }
        // The dialog is shown before its views are looked up, so findViewById finds the content it
        // sets when shown.
        largeDialog.show();
        ImageView imageView = (ImageView) largeDialog
                .findViewById(R.id.qrimg);
        TextView tv_coupon_sn = (TextView) largeDialog.findViewById(R.id.tv_coupon_sn);
        tv_coupon_sn.setText(discountCouponNewSnInfoResp.getSn());

        Bitmap qrCodeBitmap = null;
        // If encoding fails the bitmap stays null, and the image view is cleared rather than
        // keeping the previous code.
        try {
            qrCodeBitmap = EncodingHandler.createQRCode(code,
                    largeDialog.QRImageWidth, Color.WHITE);
        } catch (WriterException e) {

            Log.e(TAG, e.toString());
        }
        imageView.setImageBitmap(qrCodeBitmap);
        // Tapping the QR image is the way to close the dialog from inside it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                largeDialog.dismiss();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shop_tel:
                String tel = "";
                if (discountCouponNewListResp != null) {
                    tel = discountCouponNewListResp.getTel();
                }

                // With no batch or an empty phone number the button does nothing.
                if (StringUtils.isNotEmpty(tel)) {
                    isJumpOutOfThirdApp = true;
                    PhoneCallHelper.makePhoneCall(tel, this);
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_giveto:
                getAvailableData();
                // When no serial number passes getAvailableData the transfer screen is not opened
                // and a toast explains that nothing can be given away.
                if (availableDatas.size() > 0) {
                    Intent intent = new Intent(this, DiscountCouponNewGiveToActivity.class);
                    intent.putExtra("datas", availableDatas);
                    startActivityForResult(intent, INTENT_ACTION_OPEN_GIVE_TO);
                } else {
                    ToastHelper.showMsg(this, "没有优惠券可以转增", false);
                }
                break;
            case R.id.iv_coupon_image:
                if(discountCouponNewListResp != null) {
                    if (StringUtils.isImageUrl(discountCouponNewListResp.getImageurl())) {
                        Intent intent = new Intent(this, ImageViewZoomActivity.class);
                        intent.putExtra("imageurl", discountCouponNewListResp.getImageurl());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.linearlayout_shop_detail:
            case R.id.btn_shop_detail:
                if(discountCouponNewListResp != null){
                    // The card count must be a decimal integer string, because Integer.valueOf
                    // throws on anything else, null included. A count above zero opens the card
                    // details with the coupon section hidden; zero or less fetches the offline
                    // store info by business id.
                    int cardnum = Integer.valueOf(discountCouponNewListResp.getCardnum());
                    Intent intent = new Intent();
                    if(cardnum > 0){
                        intent.setClass(this, CardNewDetailsActivity.class);
                        intent.putExtra("hiddencoupon", true);
                        intent.putExtra("cardid", discountCouponNewListResp.getCardid());
                        startActivityForResult(intent, INTENT_ACTION_OPEN_CARD_DETAIL);
                    } else {
                        getOfflineCardInfo(discountCouponNewListResp.getBid());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A serial number counts as available when its status is "0" and its end date has not passed;
     * the end date is taken as 23:59:59 of that day and converted to seconds for comparison with
     * DateUtils.getCurrentDate(), so a coupon stays available through the whole of its last day.
     */
    private void getAvailableData() {
        availableDatas.clear();
        for (DiscountCouponNewSnInfoResp discountCouponNewSnInfoResp : datas) {
            if ("0".equals(discountCouponNewSnInfoResp.getStatus())) {
                long endTime = DateUtils.getDateString(discountCouponNewSnInfoResp.getEnd_date() + " 23:59:59", null).getTime() / 1000;
                long currentTime = DateUtils.getCurrentDate();
                if (endTime >= currentTime) {
                    availableDatas.add(discountCouponNewSnInfoResp);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the transfer screen's result is handled here; other request codes fall through to
        // the base class.
        if (requestCode == INTENT_ACTION_OPEN_GIVE_TO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                isSuccess = true;
                // The returned list holds the serial numbers left untransferred; it replaces the
                // whole available set, and the unavailable entries stay in datas.
                ArrayList<DiscountCouponNewSnInfoResp> dataList = (ArrayList<DiscountCouponNewSnInfoResp>) data.getSerializableExtra("datas");

                // removeAll drops the entries offered for transfer; availableDatas holds the same
                // objects taken from datas, so they match even by identity. The returned entries
                // are appended, so they move to the end of the list.
                datas.removeAll(availableDatas);
                datas.addAll(dataList);

                // The available count becomes the size of the returned list; for example, three
                // offered and one transferred gives "可用(2)".
                discountCouponNewListResp.setUnuse(dataList.size() + "");
                discountCouponNewListResp.setSns(datas);

                tv_available.setText("可用(" + discountCouponNewListResp.getUnuse() + ")");
                adapter.notifyDataSetChanged();
                // An empty list means every serial number left this account, so the caller is told
                // to refresh and this screen closes.
                if (datas.size() == 0) {
                    setResult(Activity.RESULT_OK);//每一项都转增完成，返回上级界面刷新前一个卡包列表数据，让卡包列表中的卡会消失掉
                    finish();
                }
            }
        }
    }

    @Override
    protected  void onResume(){
        // After returning from the dialer the base class flag is cleared, once, before
        // super.onResume runs and can read it.
        if(isJumpOutOfThirdApp) {
            isJumpOutOfThirdApp = false;
            isBackIntoTheFrontDesk = false;
        }
        super.onResume();
    }

    @Override
    void backClicked() {
        // The first back press while loading only closes the loader and does not allow leaving.
        if(isShowingLoading()){
            Log.e("DiscountCouponNewDetailActivity", "hideLoading");
            hideLoading();
            return;
        }

        // Either a transfer or a redemption changes the caller's list, so the caller is told to
        // reload.
        if (isSuccess || useTicket) {
            setResult(Activity.RESULT_OK);
        }
        isBackAllowed = true;
    }

    public void useCarTicket(String sn){
        if (discountCouponService == null) {
            discountCouponService = new DiscountCouponService(getApplicationContext());
        }
        showLoading("正在核实车票…");
        discountCouponService.useAsticket(sn, new PostRecordResponseListener() {
            @Override
            public void onFinish(String succString) {
                // Success marks the row at clickItem used, then recomputes both header counts from
                // datas instead of from the server totals.
                canClick = false;
                useTicket = true;
                hideLoading();
                upData(clickItem);
                // With statuses 0, 0 and 1, redeeming the first row gives "已用(2)" and "可用(1)", and
                // TakeBusActivity receives count 1.
                tv_already_use.setText("已用("+getUsedTickets()+")");
                tv_available.setText("可用("+getTickets()+")");
                Intent intent = new Intent(DiscountCouponNewDetailActivity.this,
                        TakeBusActivity.class);
                intent.putExtra("count",getTickets());
                intent.putExtra("name",discountCouponNewListResp.getName());
                intent.putExtra("bid",discountCouponNewListResp.getBid());
                startActivity(intent);
            }

            @Override
            public void onFailed(String failString) {
                // On failure the row is left unchanged and the server message is shown; canClick
                // is cleared so the row can be tapped again.
                canClick = false;
                hideLoading();
                ToastHelper.showMsg(DiscountCouponNewDetailActivity.this,failString,true);

            }
        });
    }

    /**
     * Counts the entries in datas whose status is "0".
     */
    private int getTickets(){
        if (datas != null) {
            int count = 0;
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                if ("0".equals(datas.get(i).getStatus())) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Counts the entries in datas whose status is "1"; statuses other than "0" and "1" are in
     * neither count.
     */
    private int getUsedTickets(){
        if (datas != null) {
            int count = 0;
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                if ("1".equals(datas.get(i).getStatus())) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Positions outside datas are ignored; notifyDataSetInvalidated makes the list rebuild its
     * rows from the changed status.
     */
    private void upData(int position){
        if (datas != null && datas.size() > position) {
            datas.get(position).setStatus("1");
            adapter.notifyDataSetInvalidated();
        }
    }

    private void showDialog(final String sn){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否使用该乘车券，使用点击确认，然后出示成功页面给司机，即可上车");
        // Not cancelable, so the dialog closes only through a button, and every button resets
        // canClick or starts the request that resets it.
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                useCarTicket(sn);
            }
        });
        // 取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canClick = false;
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The date is parsed as midnight at the start of that day, so the result is true only when the
     * start date is after today; a start date of today gives false. An unparseable date also gives
     * false and lets the ticket be used.
     */
    private boolean beforDate(String date){
        boolean indata = false;
        Date nowdate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date d = format.parse(date);
            indata = nowdate.before(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return indata;
    }
}
