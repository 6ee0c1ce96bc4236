/*
 * Dialog that lists a tree as a flat, expandable list and lets the user pick one leaf, which is
 * written into a caller's TextView. info supplies two lists of node maps, both handed to
 * TreeViewAdapter. ELEMENTS holds the rows currently shown, and ELEMENTSDATA holds every node.
 * Tapping a parent either inserts its direct children after it or removes the deeper rows below
 * it, then refreshes the adapter. Tapping a leaf with a non-empty ID copies NAME into the
 * TextView's text and ID into its tag, then dismisses the dialog.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树形列表选择对话框
 */
public class TreeDialog extends Dialog {
	private TextView viewText;
	private ListView listView;
	/**
	 * Visible rows in display order. An expanded node's descendants follow it directly with a
	 * greater LEVEL, and the collapse loop relies on this.
	 */
	private List<Map<String, Object>> elements;

	/**
	 * All nodes. A parent's children are found here by a PID that matches the parent's ID.
	 */
	private List<Map<String, Object>> elementsData;

	private BaseAdapter treeViewAdapter = null;

	private Context mContext;

	public TreeDialog(Context context, Map<String, Object> info,
			String dictName, TextView textView) {
		super(context);
		mContext = context;
		// Must come before setSelectorDialogTitle and setAdapter, which need the inflated layout
		// and listView.
		this.initView();
		this.setSelectorDialogTitle(dictName);

		// Unchecked casts, so info must map both keys to lists of node maps.
		elementsData = (List<Map<String, Object>>) info.get("ELEMENTSDATA");
		elements = (List<Map<String, Object>>) info.get("ELEMENTS");

		treeViewAdapter = new TreeViewAdapter(elements, elementsData, context);
		listView.setAdapter(treeViewAdapter);
		// Target of the selection. It receives the chosen leaf's NAME as its text and ID as its
		// tag.
		viewText = textView;
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(
				R.layout.widget_selector_dialog, null);
		this.setContentView(dialogLayout);

		Window mWindow = this.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();

		params.width = DeviceInfoBo.getDialogWidth();
		params.height = DeviceInfoBo.getDialogHeight();
		params.gravity = Gravity.CENTER;

		mWindow.setAttributes(params);

		listView = (ListView) dialogLayout.findViewById(R.id.subject_selector);
		listView.setOnItemClickListener(itemListener);
	}

	public void setSelectorDialogTitle(CharSequence title) {
		// Found through the dialog, so this works only after initView has called setContentView.
		TextView dialogTitle = (TextView) findViewById(R.id.txtv_dialogTitle);
		dialogTitle.setText(title);
	}

	public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
				long id) {
			// The row index comes from the item id, not itemPosition, so the adapter's ids must
			// equal row positions.
			int position = (int) id;
			@SuppressWarnings("unchecked")
			Map<String, Object> node = (Map<String, Object>) parent.getAdapter()
					.getItem(position);
			// Refreshes the local references from the adapter, so the edits below change the lists
			// it displays.
			elements = ((TreeViewAdapter) parent.getAdapter()).getElements();
			elementsData = ((TreeViewAdapter) treeViewAdapter)
					.getElementsData();
			// Every node must carry a Boolean HASCHILDREN, because unboxing a null value throws.
			if (!(Boolean) node.get("HASCHILDREN")) {
				// 叶子节点：选中并关闭
				if (node != null && node.get("ID") != null
						&& !node.get("ID").equals("")) {
					viewText.setText(node.get("NAME").toString());
					viewText.setTag(node.get("ID").toString());
					TreeDialog.this.dismiss();
				}
			} else {
				if ((Boolean) node.get("ISEXPANDED")) {
					// 收起：移除所有层级更深的后续节点
					node.put("ISEXPANDED", false);
					ArrayList<Map<String, Object>> _delNodes = new ArrayList<Map<String, Object>>();
					// Walks forward from the next row and stops at the first row at the same or a
					// shallower level. For example, a LEVEL 1 node followed by rows at levels 2,
					// 3, 2, 1 loses the three deeper rows.
					for (int i = position + 1; i < elements.size(); i++) {
						if (Integer.parseInt(node.get("LEVEL").toString()) < Integer
								.parseInt(elements.get(i).get("LEVEL")
										.toString()))
							_delNodes.add(elements.get(i));
						else
							break;
					}
					// Rows are removed only after the loop, so the indices it walked stay valid
					// during the walk.
					elements.removeAll(_delNodes);
					treeViewAdapter.notifyDataSetChanged();
				} else {
					// 展开：在当前节点后插入其子节点
					node.put("ISEXPANDED", true);

					// Children go in right after the node, in ELEMENTSDATA order. For a node at
					// row 4 with two children, the children land at rows 5 and 6.
					int index = 1;
					for (Map<String, Object> item : elementsData) {
						if (item.get("PID").equals(node.get("ID"))) {
							// Children are inserted collapsed, so each tap opens only one level.
							item.put("ISEXPANDED", false);
							elements.add(position + index, item);
							index++;
						}
					}
					treeViewAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
