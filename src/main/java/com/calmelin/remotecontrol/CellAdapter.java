/*
 * Builds and fills room cards for a RecyclerView, with the card's view tree made in code rather
 * than inflated. onCreateViewHolder assigns view ids that CellViewHolder then looks up.
 * onBindViewHolder copies one CellInfo into the card: the background by enabled state, the main
 * icon looked up by drawable name with a fallback, a stored alarm count shown as a badge for some
 * gateway devices, and up to three sub icons. findClickedNode maps a touch point to the main node,
 * one of the sub nodes, or none, using the touch slop measured in the constructor.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.comm.CommHelper;
import app.evvidex.frame.DeviceRecord;
import app.ui.ScreenUtils;
import app.util.StorageUtils;

import com.calmelin.parameters.CellInfo;
import com.calmelin.widget.IconInfo;
import com.calmelin.widget.badgeview.BadgeView;
import com.calmelin.widget.workspace.NodeView;

import java.util.ArrayList;
import java.util.List;

public class CellAdapter extends RecyclerView.Adapter<CellAdapter.CellViewHolder> {
    private List<CellInfo> cells;
    private Context context;
    /**
     * Scaled touch slop in pixels. findClickedNode widens every node's hit box by this much on
     * each side.
     */
    private int touchSlop = 0;
    /**
     * Assigned from CommHelper.getInstance() during binding, and only when a badge lookup is
     * needed.
     */
    private CommHelper gatewayManager;

    public CellAdapter(Context context, List<CellInfo> grids) {
        this.context = context;
        this.cells = grids;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onBindViewHolder(final CellViewHolder holder, int position) {
        Log.d("PageAdapter", "onBindViewHolder，Pos:" + position);
        CellInfo cell = cells.get(position);
        // Enabled cells use the online color and all other cells use the offline color.
        if (cell.enabled) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.cell_online_backcolor));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.cell_offline_backcolor));
        }

        // The main node's text, badge and icon are only updated when cell.name is set, and that
        // name is used as a drawable resource name below.
        if (cell.name != null) {
            holder.mainNode.SetNodeName(cell.iconUrl);
            holder.mainNode.SetTextSize(14);
            holder.mainNode.SetTextColor(cell.typeCode);
            // order and roomId act as the gateway and node ids for both the device lookup and the
            // preference key. The cast to short keeps only the low 16 bits of roomId.
            int gw_id = cell.order;
            short nv_id = (short) cell.roomId;

            //刷新小红点
            if (gw_id > 1) {
                gatewayManager = CommHelper.getInstance();
                DeviceRecord gateway = gatewayManager.findNv(gw_id, nv_id);
                if (gateway != null && gateway.version == 5) {
                    // The count is read from the "WarnInfo" preference file under the key
                    // "<gw_id>_<nv_id>", so gateway 3 and node 7 use the key "3_7".
                    int set_str = (Integer) StorageUtils.getPreferenceFromFile(0, "WarnInfo",
                            gw_id + "_" + nv_id, Integer.class, context);//获取各个房间的报警信息
                    // Each card keeps its own BadgeView bound to its room name.
                    if (holder.badgeView == null) holder.badgeView = new BadgeView(context);
                    // A positive count is shown as a number on the badge. Zero or a negative count
                    // hides the badge.
                    if (set_str > 0) {
                        Log.d("PageAdapter", "BadgeView，set_num:" + set_str + "  gw_id:" + gw_id + "  nv_id:" + nv_id);
                        holder.badgeView.bindTarget(holder.roomName).setBadgeNum(set_str).setBadgeTextColor(Color.WHITE);
                    } else {
                        Log.d("PageAdapter", "BadgeView，clear_num:" + set_str + "  gw_id:" + gw_id + "  nv_id:" + nv_id);
                        holder.badgeView.hide(true);
                    }
                }
            }
            Drawable buttonDrawable = null;
            try {
                // getIdentifier returns 0 when no drawable has that name, and then the
                // "dev33_netbox_0" drawable is used. If getDrawable throws NotFoundException,
                // buttonDrawable stays null and that null is passed to SetNodeIcon.
                int id = context.getResources().getIdentifier(cell.name,
                        "drawable", context.getPackageName());
                if (id <= 0) id = context.getResources().getIdentifier("dev33_netbox_0",
                            "drawable", context.getPackageName());
                buttonDrawable = context.getResources().getDrawable(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Log.d("PageAdapter", "iconName:" + cell.name);
            }
            // The icon is drawn 74 dp square, the same width as msgInfo, so the message text
            // centres under it.
            holder.mainNode.SetNodeIcon(buttonDrawable,
                    ScreenUtils.dpToPx(74, context.getResources()),
                    ScreenUtils.dpToPx(74, context.getResources()));
        }
        // msgInfo and roomName text is only set when the matching field is not null.
        if (cell.location != null) {
            holder.msgInfo.setText(cell.location);
            holder.msgInfo.setTextColor(cell.subCode);
        }
        if (cell.remark != null) {
            holder.roomName.setText(cell.remark);
            holder.roomName.setTextColor(context.getResources().getColor(R.color.gray_light5));
            holder.roomName.setTextSize(10);
        }
        //SubNode定有3个，但不一定每个都有Icon
        if (cell.icons != null){
            // There are always three sub node slots. Slot i is shown when icons has a non-null
            // entry at i, and is otherwise made INVISIBLE so it keeps its layout space. With two
            // icons, slots 0 and 1 are shown and slot 2 is hidden. When icons is null the slots
            // are not touched at all.
            for (int i = 0; i < 3; i++) {
                if ((i < cell.icons.size()) && (cell.icons.get(i) != null)) {
                    Drawable ic;
                    IconInfo iconInfo = cell.icons.get(i);
                    try {
                        // Both the named icon and the per-slot default "ic0_default_<i>" are
                        // resolved, and the named one wins when its id is above 0. Any exception
                        // falls back to ic0_default_0, whatever the slot.
                        int iconID = context.getResources().getIdentifier(iconInfo.iconName,
                                "drawable", context.getPackageName());
                        int iconID2 = context.getResources().getIdentifier("ic0_default_" + i,
                                "drawable", context.getPackageName());
                        if (iconID > 0) {
                            ic = context.getResources().getDrawable(iconID);
                        } else {
                            ic = context.getResources().getDrawable(iconID2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("PageAdapter", "iconName:" + iconInfo.iconName);
                        ic = context.getResources().getDrawable(R.drawable.ic0_default_0);
                    }
                    holder.subNodes.get(i).SetNodeState(iconInfo.state);
                    holder.subNodes.get(i).SetNodeName(iconInfo.name);
                    holder.subNodes.get(i).SetTextColor(iconInfo.textColor);
                    holder.subNodes.get(i).SetTextSize(10);
                    holder.subNodes.get(i).setVisibility(View.VISIBLE);
                    holder.subNodes.get(i).SetNodeIcon(ic, iconInfo.width, iconInfo.height);
                } else {
                    holder.subNodes.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("PageAdapter", "onCreateViewHolder");
        //1.定义Cell_Node的公用数据---------------------------------------------------------------
        Typeface face = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        int color = context.getResources().getColor(R.color.default_txtcolor);
        int size = context.getResources().getInteger(R.integer.default_txtsize);

        //2.定义Cell_Node的各个元素---------------------------------------------------------------
        //ConstraintLayout
        ConstraintLayout cl = new ConstraintLayout(context);
        cl.setId(R.id.main_cell_layout);
        cl.setBackgroundColor(Color.TRANSPARENT);

        //MainNode
        NodeView mNode = new NodeView(context);
        mNode.SetFontAndColor(face, color, size);
        mNode.setId(R.id.main_node);
        ConstraintLayout.LayoutParams lp1 = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The main node is pinned to the top-left corner of the layout.
        lp1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        cl.addView(mNode, lp1);

        //msgInfo
        TextView msgInfo = new TextView(context);
        msgInfo.setTextSize(10);
        msgInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        msgInfo.setId(R.id.msg_info);
        // msgInfo sits 5 dp below the main node. It is 74 dp wide, the icon width, and centred
        // between the main node's left and right edges.
        ConstraintLayout.LayoutParams lp6 = new ConstraintLayout.LayoutParams
                (ScreenUtils.dpToPx(74, context.getResources()),
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp6.topMargin = ScreenUtils.dpToPx(5, context.getResources());
        lp6.topToBottom = R.id.main_node;
        lp6.leftToLeft = R.id.main_node;
        lp6.rightToRight = R.id.main_node;
        cl.addView(msgInfo, lp6);

        //Node1
        NodeView lNode1 = new NodeView(context);
        lNode1.SetFontAndColor(face, color, size);
        lNode1.setId(R.id.node1);
        ConstraintLayout.LayoutParams lp2 =
                new ConstraintLayout.LayoutParams
                        (ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The three sub nodes form a column 25 dp to the right of the main node. Node1 is at the
        // top with a 5 dp margin.
        lp2.leftToRight = R.id.main_node;
        lp2.leftMargin = ScreenUtils.dpToPx(25, context.getResources());
        lp2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp2.topMargin = ScreenUtils.dpToPx(5, context.getResources());
        cl.addView(lNode1, lp2);

        //Node2
        NodeView lNode2 = new NodeView(context);
        lNode2.SetFontAndColor(face, color, size);
        lNode2.setId(R.id.node2);
        ConstraintLayout.LayoutParams lp3 = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp3.leftToRight = R.id.main_node;
        lp3.leftMargin = ScreenUtils.dpToPx(25, context.getResources());
        // Constraining both top and bottom to the parent centres node2 vertically.
        lp3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        cl.addView(lNode2, lp3);

        //Node3
        NodeView lNode3 = new NodeView(context);
        lNode3.SetFontAndColor(face, color, size);
        lNode3.setId(R.id.node3);
        ConstraintLayout.LayoutParams lp4 = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp4.leftToRight = R.id.main_node;
        lp4.leftMargin = ScreenUtils.dpToPx(25, context.getResources());
        // Node3 is anchored to the bottom with a 5 dp margin.
        lp4.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp4.bottomMargin = ScreenUtils.dpToPx(5, context.getResources());
        cl.addView(lNode3, lp4);

        //roomName
        TextView roomName = new TextView(context);
        roomName.setId(R.id.room_name);
        ConstraintLayout.LayoutParams lp5 = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // roomName overlaps the top-left of the main node. It is the view the badge binds to
        // during binding.
        lp5.leftToLeft = R.id.main_node;
        lp5.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        roomName.setPadding(ScreenUtils.dpToPx(5, context.getResources()), 0,
                ScreenUtils.dpToPx(5, context.getResources()), 0);
        // Three spaces give the label some width before any remark is bound.
        roomName.setText("   ");
        cl.addView(roomName, lp5);
        //---------------------------------------------------------------------------------------

        //3.定义卡片按钮的公用数据---------------------------------------------------------------
        int width = ScreenUtils.dpToPx(160, context.getResources());
        int height = ScreenUtils.dpToPx(140, context.getResources());
        // Cards start with the offline colour, and onBindViewHolder sets the real colour for each
        // cell.
        int channelColor = context.getResources().getColor(R.color.cell_offline_backcolor);
        //---------------------------------------------------------------------------------------

        //4.定义卡片按钮的各个元素在布局中的格式-------------------------------------------------
        //定义按钮
        CardView cardView = new CardView(context);
        cardView.setId(R.id.card_view);
        cardView.addView(cl, width, height);
        cardView.setCardBackgroundColor(channelColor);
        cardView.setRadius(ScreenUtils.dpToPx(5, context.getResources()));
        cardView.setCardElevation(0);
        // Content padding of 5 dp on the left, right and bottom, with none on top.
        cardView.setUseCompatPadding(true);
        cardView.setContentPadding(ScreenUtils.dpToPx(5, context.getResources()),
                0, ScreenUtils.dpToPx(5, context.getResources()),
                ScreenUtils.dpToPx(5, context.getResources()));
        //---------------------------------------------------------------------------------------
        Log.d("PageAdapter", "onCreateViewHolder");
        // The CardView is the item root. The holder finds card_view on it because findViewById
        // also checks the view itself.
        return new CellViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        Log.d("PageAdapter", "getItemCount:" + cells.size());
        return cells.size();
    }

    public class CellViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        NodeView mainNode;
        TextView msgInfo;
        /**
         * Index 0 to 2 holds node1 to node3, matching both the cell.icons index and
         * findClickedNode's return value minus 1.
         */
        ArrayList<NodeView> subNodes;
        TextView roomName;
        /**
         * Stays null until the first bind that needs a badge, then is kept for this holder.
         */
        BadgeView badgeView;

        public CellViewHolder(View itemView) {
            super(itemView);
            Log.d("PageAdapter", "ViewHolder");
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            mainNode = (NodeView) itemView.findViewById(R.id.main_node);
            msgInfo = (TextView) itemView.findViewById(R.id.msg_info);
            roomName = (TextView) itemView.findViewById(R.id.room_name);
            subNodes = new ArrayList<NodeView>();
            NodeView node1 = (NodeView) itemView.findViewById(R.id.node1);
            subNodes.add(node1);
            NodeView node2 = (NodeView) itemView.findViewById(R.id.node2);
            subNodes.add(node2);
            NodeView node3 = (NodeView) itemView.findViewById(R.id.node3);
            subNodes.add(node3);
        }

        /**
         * x and y must be in the same coordinates as the nodes' getX and getY, which are relative
         * to their parent layout. The main node is tested first, so where it overlaps a sub node
         * it wins and 0 is returned. For example, a main node at x 10 with width 200 and a slop of
         * 16 accepts any x from -6 to 226.
         */
        public int findClickedNode(int x, int y) {
            int x_in_mainNode = 0, y_in_mainNode = 0;//数值为1时，点击位置与mNode重叠
            if (x <= (mainNode.getX() + mainNode.getWidth() + touchSlop)
                    && x >= (mainNode.getX() - touchSlop)) {
                x_in_mainNode = 1;
            }
            if (y <= (mainNode.getY() + mainNode.getHeight() + touchSlop)
                    && y >= (mainNode.getY() - touchSlop)) {
                y_in_mainNode = 1;
            }
            if ((x_in_mainNode != 0) && (y_in_mainNode != 0)) {
                return 0;
            }
            for (int i = 0; i < subNodes.size(); i++) {
                int x_in_node = 0, y_in_node = 0;//数值为1时，点击位置与该子节点重叠
                if (x <= (subNodes.get(i).getX() + subNodes.get(i).getWidth() + touchSlop)
                        && x >= (subNodes.get(i).getX() - touchSlop)) {
                    x_in_node = 1;
                }
                if (y <= (subNodes.get(i).getY() + subNodes.get(i).getHeight() + touchSlop)
                        && y >= (subNodes.get(i).getY() - touchSlop)) {
                    y_in_node = 1;
                }
                if ((x_in_node != 0) && (y_in_node != 0)) {
                    // The hit sub node is marked clicked before 1, 2 or 3 is returned.
                    subNodes.get(i).setClicked();
                    return i + 1;
                }
            }
            // -1 means the point is in no node, even with the slop added.
            return -1;
        }
    }
}
