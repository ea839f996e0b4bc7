/*
 * Binds a shopping cart to an expandable list. Groups are shops from groupList, and each group's
 * goods come from the static ShopCartFragment.itemList at the same index, so both lists must stay
 * aligned by position. Child rows let a logged-in user raise, lower or delete a good's count. Each
 * tap sets the shared method field, and getData then posts the cart action; raise and lower also
 * change the row before the reply. Checkbox taps on goods or shops change the selection, with
 * goods in only one shop checked at a time. Each change to the selected total is reported by
 * sendBroadCast as a price and count delta.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selterel.entity.newvs.CartInfo;
import com.selterel.entity.newvs.CartShopGood;
import com.selterel.entity.newvs.User;
import com.selterel.entity.pub.Msg;
import com.selterel.entity.pub.Null;
import com.selterel.fragment.ShopCartFragment;
import com.selterel.mthumbstreet.R;
import com.selterel.utils.HttpUtil;
import com.selterel.utils.LoginInterceptor;
import com.selterel.utils.ToolImage;
import com.selterel.utils.ToolToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ExpandCartAdapter extends BaseExpandableListAdapter {


    /**
     * The application context, stored by the constructor and used for inflating, login checks,
     * toasts and broadcasts.
     */
    private Context context;
    private ImageLoader universalimageloader;
    /**
     * Shops shown as groups. Position i matches ShopCartFragment.itemList.get(i), and a successful
     * delete of a shop's last good removes both entries at the same index.
     */
    private List<CartInfo> groupList = new ArrayList<>();
    private static String TAG = ExpandCartAdapter.class.getSimpleName();
    /**
     * Selects the cart action for getData: 1 sends addcart, 2 sends updatecart, and any other
     * value sends deletecart. Each listener sets it just before calling getData, and onSuccess
     * checks it for 3 to decide whether to remove the good.
     */
    private int method;

    /**
     * Keeps the caller's list object itself, so changes made through either reference are seen by
     * both. Only the application context is stored.
     */
    public ExpandCartAdapter(Context context, List<CartInfo> groupList) {
        this.context = context.getApplicationContext();
        this.groupList = groupList;
        universalimageloader = ToolImage.initImageLoader(context);
    }

    public List<CartInfo> getGroupList() {
        return groupList;
    }

    /**
     * Replaces the group list without redrawing; call refresh afterwards and keep
     * ShopCartFragment.itemList in the same order.
     */
    public void setGroupList(List<CartInfo> groupList) {
        this.groupList = groupList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Builds or reuses a good row, fills it from ShopCartFragment.itemList and attaches four
     * listeners. The listeners are attached again on every bind so that a recycled row acts on the
     * positions it now shows.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row caches its views in a ViewHolder stored as its tag; a recycled row reads them
        // back instead of searching the layout again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.item_shopping_iv);
            viewHolder.del = (ImageView) convertView.findViewById(R.id.item_shopping_iv_del);
            viewHolder.ckeckb = (ImageView) convertView.findViewById(R.id.item_shopping_checkbox);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_shopping_name);
            viewHolder.pprice = (TextView) convertView.findViewById(R.id.item_shopping_price);
            viewHolder.plus = (Button) convertView.findViewById(R.id.item_shopping_plus);
            viewHolder.minus = (Button) convertView.findViewById(R.id.item_shopping_minus);
            viewHolder.num = (TextView) convertView.findViewById(R.id.item_shopping_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A count of "0" hides both the count and the minus button, leaving only plus. Count 0
        // shows after minus from 1 while the delete is pending, and plus from 0 sends addcart.
        if (ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber().equals("0")) {
            viewHolder.num.setVisibility(View.GONE);
            viewHolder.minus.setVisibility(View.GONE);
        } else {
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.minus.setVisibility(View.VISIBLE);
        }
        if (ShopCartFragment.itemList.get(groupPosition).get(childPosition).getIscheck()) {
            viewHolder.ckeckb.setImageResource(R.drawable.ic_xuan);
        } else {
            viewHolder.ckeckb.setImageResource(R.drawable.ic_weixuan);
        }
        viewHolder.name.setText(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodname());
        // The price is shown as stored text with a yuan sign in front, so "12.5" shows as ￥12.5.
        viewHolder.pprice.setText("￥" + ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodprice());

        viewHolder.num.setText(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber());
        ToolImage.displayImage(ShopCartFragment.itemList.get(groupPosition).get(childPosition)
                .getGoodpic(), viewHolder.img);
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the tap only opens login and nothing changes locally.
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {//没有登录跳转到登录界面
                    LoginInterceptor.ToLogin(context);
                } else {
                    // The count text must parse as an int. A count of 0 sends addcart with "1";
                    // any other count sends updatecart with count + 1.
                    int count = Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber());
                    if (count == 0) {
                        method = 1;
                        getData(groupPosition, childPosition, "1");//添加操作
                    } else {
                        method = 2;
                        getData(groupPosition, childPosition, String.valueOf(count + 1));
                    }
                    // The local count and the displayed number change right away, before the
                    // server replies; a failed request puts them back (undo). Example: count 2
                    // sends "3" as updatecart, then shows 3.
                    count++;
                    finalViewHolder.num.setText(String.valueOf(count));
                    ShopCartFragment.itemList.get(groupPosition).get(childPosition).setGoodnumber(String.valueOf(count));
                    // Only a checked good changes the selected total, by one unit price and one
                    // piece.
                    if (ShopCartFragment.itemList.get(groupPosition).get(childPosition).getIscheck()) {
                        sendBroadCast(groupPosition, childPosition, ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodprice(), 1,
                                true);
                    }
                    refresh();
                }

            }
        });
        viewHolder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {//没有登录跳转到登录界面
                    LoginInterceptor.ToLogin(context);
                } else {
                    int count = Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber());
                    // At 0 the tap does nothing. Going from 1 sends deletecart and shows 0 until
                    // the reply removes the row. Higher counts send updatecart with count - 1, so
                    // 4 sends "3".
                    if (count > 0) {
                        if (count == 1) {
                            method = 3;
                            getData(groupPosition, childPosition, "0");//删除操作
                        } else {
                            method = 2;
                            getData(groupPosition, childPosition, String.valueOf(count - 1));
                        }
                        count--;
                        finalViewHolder.num.setText(String.valueOf(count));
                        ShopCartFragment.itemList.get(groupPosition).get(childPosition).setGoodnumber(String.valueOf(count));
                        // A checked good takes one unit price and one piece off the total.
                        if (ShopCartFragment.itemList.get(groupPosition).get(childPosition).getIscheck()) {
                            sendBroadCast(groupPosition, childPosition, ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodprice(), 1,
                                    false);
                        }
                        refresh();
                    }
                }

            }
        });
        // Delete changes nothing before the reply. The row leaves only when onSuccess handles
        // method 3, and undo after a failure finds the count unchanged.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = LoginInterceptor.getUserInfo(context);
                if (user == null) {//没有登录跳转到登录界面
                    LoginInterceptor.ToLogin(context);
                    return;
                }
                method = 3;
                getData(groupPosition, childPosition, "0");//删除操作
            }
        });
        // Checks or unchecks one good. This is allowed only when no good in any other shop is
        // checked, so at most one shop holds a selection.
        viewHolder.ckeckb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isone = true;
                // Example: with groups 0 and 1, tapping a good in group 1 while a good in group 0
                // is checked sets isone to false, and the toast shows instead.
                for (int i = 0; i < ShopCartFragment.itemList.size(); i++) {
                    for (int j = 0; j < ShopCartFragment.itemList.get(i).size(); j++) {

                        if (groupPosition != i) {
                            if (ShopCartFragment.itemList.get(i).get(j).getIscheck() == true) {
                                isone = false;
                            }
                        }

                    }
                }
                if (isone) {
                    // The line total is taken before toggling, as unit price times count. For
                    // example, "12.5" and "3" give 37.5, which is sent as "37.5" with num 3.
                    double doubleValue = Double.valueOf(ShopCartFragment.itemList.get( groupPosition ).get( childPosition ).getGoodprice() );
                    Double mprice = Integer.valueOf( ShopCartFragment.itemList.get( groupPosition ).get( childPosition ).getGoodnumber() ) * doubleValue;

                    ShopCartFragment.itemList.get( groupPosition ).get( childPosition ).setIscheck( !ShopCartFragment.itemList.get( groupPosition ).get( childPosition ).getIscheck() );
                    //选中加钱数量加加，反选减掉
                    if (ShopCartFragment.itemList.get(groupPosition).get(childPosition).getIscheck()) {
                        // Checking adds the line total and count; unchecking takes them off.
                        sendBroadCast(groupPosition, childPosition, String.valueOf(mprice), Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber()),
                                true);
                    } else {
                        sendBroadCast(groupPosition, childPosition, String.valueOf(mprice), Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodnumber()),
                                false);
                    }
                    // The shop box is checked only when every good in it is checked, so unchecking
                    // one good also clears its shop.
                    Boolean isselectall = true;
                    for (int i = 0; i < ShopCartFragment.itemList.get(groupPosition).size(); i++) {
                        if (!ShopCartFragment.itemList.get(groupPosition).get(i).getIscheck()) {
                            isselectall = false;
                        }
                    }
                    if (isselectall) {
                        groupList.get(groupPosition).setIscheck(true);
                    } else {
                        groupList.get(groupPosition).setIscheck(false);
                    }
                    refresh();
                } else {
                    ToolToast.toastShort("对不起，只能勾选一家商品！");
                }


            }
        });
        return convertView;
    }

    /**
     * Shows a shop name and its check image; tapping the image runs groupOnclickListenner for this
     * position.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_list_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.nameView = (TextView) convertView.findViewById(R.id.item_cart_group_shopname);
            groupHolder.ckeckb = (ImageView) convertView.findViewById(R.id.item_cart_group_checkbox);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.nameView.setText(groupList.get(groupPosition).getShopname());
        if (groupList.get(groupPosition).getIscheck()) {
            groupHolder.ckeckb.setImageResource(R.drawable.ic_xuan);
        } else {
            groupHolder.ckeckb.setImageResource(R.drawable.ic_weixuan);
        }
        groupHolder.ckeckb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                groupOnclickListenner(groupPosition);

            }
        });
        // A clickable row handles its own taps, so tapping the row itself does not pass a group
        // click to the list.
        convertView.setClickable(true);
        return convertView;
    }

    /**
     * Toggles a whole shop under the same one-shop rule as a good's checkbox. Checking adds only
     * goods not yet checked; unchecking clears every good. Either way one broadcast goes out, with
     * childPosition fixed at 1 and the summed price and count.
     */
    public void groupOnclickListenner(int groupPosition) {
        Boolean isone = true;
        for (int i = 0; i < ShopCartFragment.itemList.size(); i++) {
            for (int j = 0; j < ShopCartFragment.itemList.get(i).size(); j++) {

                if (groupPosition != i) {
                    if (ShopCartFragment.itemList.get(i).get(j).getIscheck() == true) {
                        isone = false;
                    }
                }

            }
        }
        if (isone) {
            //这个控制勾选按钮变化
            groupList.get(groupPosition).setIscheck(!groupList.get(groupPosition).getIscheck());
            if (groupList.get(groupPosition).getIscheck()) {
                Double tprice = 0.00;

                int tnum = 0;
                // Example: goods 2 × "2.5" (checked) and 1 × "10" (unchecked). Checking the shop
                // marks and adds only the second, sending "10.0" and 1.
                for (int i = 0; i < ShopCartFragment.itemList.get(groupPosition).size(); i++) {
                    double doubleValue = Double.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodprice());
                    Double mprice = Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodnumber()) * doubleValue;
                    if (!ShopCartFragment.itemList.get(groupPosition).get(i).getIscheck()) {
                        ShopCartFragment.itemList.get(groupPosition).get(i).setIscheck(true);
                        tprice = tprice + mprice;
                        tnum = tnum + Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodnumber());
                    }

                }
                sendBroadCast(groupPosition, 1, String.valueOf(tprice), tnum, true);
            } else {
                Double tprice = 0.00;
                int tnum = 0;
                // Unchecking sums every good in the shop. For example, 2 × "2.5" and 1 × "10" send
                // "15.0" and 3 with isplus false.
                for (int i = 0; i < ShopCartFragment.itemList.get(groupPosition).size(); i++) {
                    double doubleValue = Double.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodprice());
                    Double mprice = Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodnumber()) * doubleValue;
                    ShopCartFragment.itemList.get(groupPosition).get(i).setIscheck(false);
                    tprice = tprice + mprice;
                    tnum = tnum + Integer.valueOf(ShopCartFragment.itemList.get(groupPosition).get(i).getGoodnumber());
                }
                sendBroadCast(groupPosition, 1, String.valueOf(tprice), tnum, false);
            }
            refresh();
        } else {
            ToolToast.toastShort("对不起，只能勾选一家商品！");
        }

    }

    /**
     * Goods come from the fragment's static list, not from groupList.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ShopCartFragment.itemList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are the positions themselves.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty fragment list gives 0 children for any group; otherwise the group's index must
        // also exist in that list.
        return ShopCartFragment.itemList.size() <= 0 ? 0 : ShopCartFragment.itemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        // size() is never below zero, so this is just the list size.
        return groupList.size() <= 0 ? 0 : groupList.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 按 method 提交购物车操作（1：添加 2：修改数量 其他：删除）
     *
     * @param groupPosition 组id
     * @param childPosition 子成员id
     * @param goodnumber    商品数量
     */
    private void getData(final int groupPosition, final int childPosition, String goodnumber) {
        // The add, update and delete calls come only from listeners that first check for a
        // logged-in user.
        final User user = LoginInterceptor.getUserInfo(context);
        // The shop and good objects are kept rather than their positions, so the reply can find
        // them again after other rows move.
        final CartInfo group = groupList.get(groupPosition);
        final CartShopGood good = ShopCartFragment.itemList.get(groupPosition).get(childPosition);
        // the count before the tap, put back if the cart is not changed
        final String number = good.getGoodnumber();
        //post上传
        RequestParams ps = new RequestParams();
        // user must not be null here. Every act sends userid, shopid and goodid, and only addcart
        // and updatecart add goodnumber.
        ps.add("userid", user.getUserid());
        ps.add("shopid", groupList.get(groupPosition).getShopid());
        ps.add("goodid", ShopCartFragment.itemList.get(groupPosition).get(childPosition).getGoodid());
        if (method == 1) {
            ps.add("act", "addcart");
            ps.add("goodnumber", goodnumber);
        } else if (method == 2) {
            ps.add("act", "updatecart");
            ps.add("goodnumber", goodnumber);
        } else {
            ps.add("act", "deletecart");
        }
        // The reply comes back through the async handler's callbacks, and by then other taps may
        // have changed the lists.
        HttpUtil.post(ps, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                //        json转实体对象
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<Msg<Null>>() {
                    }.getType();
                    // The reply is read as a Msg with no payload, and only its success flag and
                    // message are used. A parse error is only logged and leaves local changes in
                    // place, without undo.
                    Msg<Null> msg = gson.fromJson(content, type);
                    if (msg.isSuccess()) {

                        // Only a delete changes the lists on success; add and update already show
                        // their count locally.
                        if (method == 3) {
                            // Positions are looked up again, since earlier deletes may have
                            // shifted them.
                            int gp = groupList.indexOf(group);
                            int cp = gp < 0 ? -1 : ShopCartFragment.itemList.get(gp).indexOf(good);
                            if (cp < 0) {
                                return;
                            }
                            // After minus from 1 the local count is already 0, so this removes 0.0
                            // and 0. After the delete button it removes the whole line, so 3 × "2"
                            // sends "6.0" and 3.
                            double doubleValue = Double.valueOf(ShopCartFragment.itemList.get( gp ).get( cp ).getGoodprice() );
                            Double mprice = Integer.valueOf( ShopCartFragment.itemList.get( gp ).get( cp ).getGoodnumber() ) * doubleValue;
                            if (ShopCartFragment.itemList.get(gp).get(cp).getIscheck()) {

                                sendBroadCast(gp, cp, String.valueOf(mprice), Integer.valueOf(ShopCartFragment.itemList.get(gp).get(cp).getGoodnumber()),
                                        false);
                            }
                            // The inner list is edited in place, and set stores the same list back
                            // at the same index.
                            List<CartShopGood> cglist = ShopCartFragment.itemList.get(gp);
                            cglist.remove(cp);
                            ShopCartFragment.itemList.set(gp, cglist);
                            // A shop with goods left gets its check recomputed from them. An empty
                            // shop is removed from both lists at index gp, which keeps them
                            // aligned.
                            if (ShopCartFragment.itemList.get(gp).size() != 0) {
                                Boolean isselectall = true;
                                for (int i = 0; i < ShopCartFragment.itemList.get(gp).size(); i++) {
                                    if (!ShopCartFragment.itemList.get(gp).get(i).getIscheck()) {
                                        isselectall = false;
                                    }
                                }
                                if (isselectall) {
                                    groupList.get(gp).setIscheck(true);
                                } else {
                                    groupList.get(gp).setIscheck(false);
                                }

                            } else {
                                ShopCartFragment.itemList.remove(gp);
                                groupList.remove(gp);
                            }
                            refresh();
                        }
                    } else {
                        Log.i(TAG, "失败原因:" + msg.getMsg());
                        Toast.makeText(context, "失败原因:" + msg.getMsg(), Toast.LENGTH_SHORT).show();
                        // When the server refuses, the count shown before the tap is restored.
                        undo(groupPosition, childPosition, good, number);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "数据解析失败!");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                // Network failure shows a toast and puts back any count already changed locally.
                Toast.makeText(context, "获取数据失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
                // Both failure paths pass the count captured before the tap.
                undo(groupPosition, childPosition, good, number);
            }
        });
    }

    /** 购物车没有改成时，把数量和合计退回到点击前（删除按钮没有先改，什么也不退） */
    private void undo(int groupPosition, int childPosition, CartShopGood good, String number) {
        // Compares the current count with the count before the tap. For a checked good the total
        // moves back by one unit price: a raised count is taken off and a lowered one is added
        // back. Example: plus from 2 shows 3, so undo sends isplus false and restores "2".
        int count = Integer.valueOf(good.getGoodnumber());
        if (good.getIscheck() && count != Integer.valueOf(number)) {
            sendBroadCast(groupPosition, childPosition, good.getGoodprice(), 1, count < Integer.valueOf(number));
        }
        good.setGoodnumber(number);
        refresh();
    }

    /**
     * The views of one good row, found once and kept in the row's tag.
     */
    public static class ViewHolder {

        public ImageView img;
        public ImageView del;
        public ImageView ckeckb;
        public TextView name;
        public TextView pprice;
        public Button plus;
        public Button minus;
        public TextView num;

    }

    /**
     * The views of one shop row, kept in the row's tag.
     */
    class GroupHolder {
        ImageView ckeckb;
        TextView nameView;
    }
    /**
     *
     * @param groupPosition 组id
     * @param childPosition 子成员id
     * @param price         总价格
     * @param num           数量
     * @param isplus        是否是加操作
     */
    public void sendBroadCast(int groupPosition, int childPosition, String price,
                              int num, Boolean isplus) {
        // Sends a selection change to receivers of the ShopCartFragment.BROADCAST action, which
        // add it when isplus is true and subtract it otherwise. Callers pass a unit price with num
        // 1 for plus and minus, and a summed total with its count for checkbox changes and
        // deletes.
        Intent intent = new Intent(ShopCartFragment.BROADCAST);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("price", price);
        intent.putExtra("num", num);
        intent.putExtra("isplus", isplus);
        context.sendBroadcast(intent);
    }
}
