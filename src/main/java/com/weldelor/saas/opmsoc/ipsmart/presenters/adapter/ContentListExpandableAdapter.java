/*
 * Shows a two-level expandable list built from a list of ContentListBo. Each element is a group,
 * and the list returned by its getSUBITEM() holds that group's children. Groups and children both
 * display the getNAME() text. getGroupView and getChildView inflate a new row on every call and
 * ignore convertView, so rows are never recycled. The group row swaps its arrow icon according to
 * isExpanded. Group ids and child ids are plain positions.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.ContentListBo;

import java.util.List;

public class ContentListExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ContentListBo> menuList;

    public ContentListExpandableAdapter(Context context, List<ContentListBo> menuList) {
        mContext = context;
        this.menuList = menuList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException from List.get when either index is outside its list.
        return menuList.get(groupPosition).getSUBITEM().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose element is null reports 0 children. Otherwise the count is the size of its
        // SUBITEM list. get(groupPosition) is evaluated before the size test, so that test only
        // runs once the group element has been read.
        return menuList.get(groupPosition) == null ? 0
                : menuList.size() <= 0 ? 0 : menuList.get(groupPosition)
                .getSUBITEM().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as 0 groups. For a non-null list, the size()<=0 branch gives 0, which
        // equals size(), so the result is just the list size.
        return menuList == null ? 0 : menuList.size() <= 0 ? 0 : menuList
                .size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds a plain group row with the text in txtv_parent_txt and no icon handling. getGroupView
     * writes to search_txtv_parent_txt instead.
     */
    public View getGenericView(String name) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.search_item_parent_expand, null);
        // setPadding takes pixels and replaces all four sides: 85 left, 10 top, 0 right, 0 bottom.
        convertView.setPadding(85, 10, 0, 0);
        TextView parentName = (TextView) convertView
                .findViewById(R.id.txtv_parent_txt);
        parentName.setText(name);
        return convertView;
    }

    /**
     * getChildView uses this helper, so every child row is a freshly inflated view.
     */
    public View getChildGenericView(String name) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.search_item_child_expand, null);
        convertView.setPadding(70, 10, 0, 8);
        TextView childName = (TextView) convertView
                .findViewById(R.id.txtv_child_txt);
        childName.setText(name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list changes, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        String menuName = menuList.get(
                groupPosition).getSUBITEM().get(childPosition).getNAME();
        return getChildGenericView(menuName);

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // a fresh group view is inflated every time
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.search_item_parent_expand, null);
        ImageView imgvDisplay = (ImageView) relativeLayout.findViewById(R.id.search_imgv_display_img);
        // Expanded groups show the down arrow and collapsed groups show the right arrow.
        if (isExpanded) {
            imgvDisplay.setImageResource(R.mipmap.luru_icon_down);
        } else {
            imgvDisplay.setImageResource(R.mipmap.luru_icon_right);
        }
        // Sets the left padding to 40 pixels and zeroes the other three sides, overriding any
        // padding in the layout.
        relativeLayout.setPadding(40, 0, 0, 0);
        TextView parentName = (TextView) relativeLayout
                .findViewById(R.id.search_txtv_parent_txt);
        String groupName = menuList.get(groupPosition).getNAME();
        parentName.setText(groupName);
        return relativeLayout;
    }

}
