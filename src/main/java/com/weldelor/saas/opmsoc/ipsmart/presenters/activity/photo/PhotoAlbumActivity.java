/*
 * Shows image files found under a fixed photo directory in a grid and lets the user tick up to a
 * caller-given number of them. Selection state lives in listtemp, a list of maps whose id entry
 * holds a grid position as text. The adapter shares that list, and the tap handler adds or removes
 * entries while redrawing the tapped cell with or without a check mark. Confirming maps the chosen
 * positions back to file paths in tap order and returns them under listBitmap with result code 20,
 * which BaseGetPhotoActivity treats as success.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.weldelor.saas.opmsoc.ipsmart.Global;
import com.weldelor.saas.opmsoc.ipsmart.R;
import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DeviceInfoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.presenters.adapter.PhotoAlbumAdapter;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.TitleBarUtil;
import com.weldelor.saas.opmsoc.ipsmart.presenters.utils.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends Activity {
    private PhotoAlbumAdapter photoAdapter;// 图片适配器
    private ImageView btnOK;// 确定按钮

    private Context context;// 上下文

    private GridView gridvPhotos;// 图片容器
    private List<PhotoBo> photoBos;// 图片实体集合
    /**
     * Maximum number of selections, taken from the photoSize extra; it stays 0 when the extra is
     * absent, and then every tap only shows the limit toast.
     */
    private int photoSizeEnable;
    /**
     * Marker in the tap handler that stays true until the tapped position is found among the
     * selections.
     */
    private boolean flag = true;

    /**
     * Paths the grid displays; it starts empty so the adapter still gets a list if the directory
     * scan throws.
     */
    private List<PhotoBo> photoBoList = new ArrayList<PhotoBo>();// 图片集合

    /**
     * Shared with the adapter; each map holds one selected grid position under the id key.
     */
    private List<Map<String,String>> listtemp = new ArrayList<Map<String,String>>();// 已选图片位置集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((SAASIPSmartApplication) getApplication()).addActivity(this);

        //设置标题
        TitleBarUtil.leftAndRightTitleBar(PhotoAlbumActivity.this,
                R.layout.activity_photo,R.layout.titlebar_form,R.drawable.back_btn_bg,
                "图片选择",R.drawable.form_title_photo_bg);

        context = this;
        // getAllImgs appends into this field, including from its recursive calls, so the field
        // must exist before the scan starts.
        photoBos = new ArrayList<PhotoBo>();

        try {
            // Any failure, such as a directory whose listing comes back null, is logged and leaves
            // the empty starting list in place.
            photoBoList = getAllImgs(Global.PHOTO_DIR_GET);
        } catch (Exception e) {
            CustomUtils.e("相册", "出错："+e.getMessage());
        }

        initView();

        Intent intent = getIntent();
        if(intent.hasExtra("photoSize")){
            // The default of 8 applies only inside this hasExtra branch.
            photoSizeEnable = intent.getIntExtra("photoSize",8);
        }


    }

    @Override
    protected void onDestroy() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Recycles the adapter's bitmaps and clears the lists off the main thread once the
                // screen is destroyed.
                if (gridvPhotos != null) {
                    PhotoAlbumAdapter pictureAdapter = (PhotoAlbumAdapter)gridvPhotos.getAdapter();
                    if (pictureAdapter != null) {
                        pictureAdapter.recycleBitmap();
                    }
                    gridvPhotos = null;
                }
                if (photoBoList != null) {
                    photoBoList.clear();
                    photoBoList = null;
                }
                listtemp.clear();
                System.gc();
            }
        }).start();

        super.onDestroy();
        ((SAASIPSmartApplication)getApplication()).removeActivity(this);
    }
    /**
     * 初始化View
     */
    private void initView() {
        // The confirm button is the title bar's right image, so it is looked up from the decor
        // view rather than the content layout.
        btnOK = (ImageView)getWindow().getDecorView().findViewById(R.id.bar_right_img);
        btnOK.setOnClickListener(okListener);
        gridvPhotos = (GridView)findViewById(R.id.gridview);
        gridvPhotos.setOnItemClickListener(itemClickListener);
        gridvPhotos.setOnItemLongClickListener(itemLongClickListener);
        // The adapter receives this same listtemp instance, so the selections made here are
        // visible to it.
        photoAdapter = new PhotoAlbumAdapter(context,photoBoList,listtemp);
        gridvPhotos.setAdapter(photoAdapter);
    }
    private AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if(photoSizeEnable > 0){
                // The first selection skips the limit check, because photoSizeEnable > 0 already
                // covers it.
                if (listtemp.size()>0) {
                    flag = true;
                    for (int i = 0; i < listtemp.size(); i++) {
                        // Comparing an Integer with an int unboxes it, so this is a numeric match.
                        // A hit deselects the photo: its entry is removed and the cell reverts to
                        // the adapter's plain bitmap.
                        if(Integer.valueOf(listtemp.get(i).get("id"))==position){
                            listtemp.remove(i);
                            Bitmap bitmap = photoAdapter.getcheckedImageIDPostion(position);
                            ((ImageView) view).setImageBitmap(bitmap);
                            flag = false;
                            break;
                        }
                    }
                    if(flag){
                        // Example: with a limit of 3 and 3 already ticked, 3 > 3 is false, so a
                        // fourth tap only shows the toast.
                        if(photoSizeEnable > listtemp.size()){
                            imageChoice(view,position);
                            flag = true;
                        }else{
                            Util.makeToast(PhotoAlbumActivity.this,"已超出最大图片容量！");
                        }

                    }
                }else{
                    imageChoice(view, position);
                }
            }else{
                Util.makeToast(PhotoAlbumActivity.this,"已超出最大图片容量！");
            }

        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes long presses, so they do not also fire the click handler.
            return true;
        }
    };
    private View.OnClickListener okListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<String> list = new ArrayList<String>();
            //查询选择图片
            if (listtemp.size()>0) {
                for (int i = 0; i < listtemp.size(); i++) {
                    // Each stored position indexes photoBoList, so the returned paths follow the
                    // order in which the photos were ticked.
                    list.add(photoBoList.get(Integer.valueOf(listtemp.get(i).get("id"))).getPath());
                }
            }
            // If nothing is ticked, the screen stays open and a toast is shown.
            if(list.size()<=0){
                Util.makeToast(context,"还未选择图片！");
                return;
            }else{
                //设置结果集
                Intent intent = new Intent();
                intent.putExtra("listBitmap", (Serializable) list);
                // 20 matches PHOTO_PICKED_WITH_DATA, the success code BaseGetPhotoActivity checks
                // for this request.
                PhotoAlbumActivity.this.setResult(20, intent);
                PhotoAlbumActivity.this.finish();
            }
        }
    };
    /**
     *
     * 图片选择
     */
    private void imageChoice(View view,int position) {
        Map<String,String> map = new HashMap<String, String>();
        // The position is stored as text; readers parse it back with Integer.valueOf.
        map.put("id", String.valueOf(position));
        listtemp.add(map);
        Bitmap bitmapFlag = BitmapFactory.decodeResource(this.getResources(), R.mipmap.pic_check_true);
        Bitmap bitmap = photoAdapter.getcheckedImageIDPostion(position);
        // A new canvas sized by DeviceInfoBo's photo dimensions; the plain thumbnail goes at the
        // origin and the check mark near the bottom-right corner.
        Bitmap bi = Bitmap.createBitmap(DeviceInfoBo.getPhotoWidth(),DeviceInfoBo.getPhotoHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bi);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The offsets use the tapped cell's size: a 200-pixel-wide cell with a 40-pixel mark puts
        // the mark's left edge at 200 − 40 − 3 = 157.
        canvas.drawBitmap(bitmapFlag, view.getWidth() - bitmapFlag.getWidth()-3, view.getHeight() - bitmapFlag.getHeight()-3, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        ((ImageView) view).setImageBitmap(bi);
    }

    /**
     *
     * 查询选择图片
     *
     * @return List<PhotoBo>
     *
     */
    private List<PhotoBo> getPhotos() {
        // 通知媒体库扫描图片目录
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("" + Global.PHOTO_DIR)));
        // A local list, separate from the photoBos field that getAllImgs fills.
        List<PhotoBo> photoBos = new ArrayList<PhotoBo>();

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN); // 查询外部存储卡的所有图片信息

        // 逐个获取每个图片的路径
        if (cursor != null) {
            // Rows are sorted by DATE_TAKEN ascending, so starting at the last row and stepping
            // back lists the newest first.
            cursor.moveToLast();

            do {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String filePath = cursor.getString(column_index);

                // 判断是否为图片文件
                if (getImageFile(filePath)) {
                    PhotoBo photoBo = new PhotoBo(filePath, null, 0);
                    photoBos.add(photoBo);
                }

            } while (cursor.moveToPrevious());
            cursor.close();
        }
        return photoBos;
    }

    /**
     * 获得目录下（含子目录）的所有图片
     *
     * @Title: getAllImgs
     *
     * @param dir 图片目录
     * @return List<PhotoBo>
     * @throws Exception
     */
    private List<PhotoBo> getAllImgs(File dir) throws Exception {
        // Each recursion level appends into the photoBos field, so every level returns that same
        // list and the nested call can ignore the return value.
        File[] fs = dir.listFiles();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].isDirectory()) {
                // A failure inside one subdirectory is swallowed, so the scan of the remaining
                // entries continues.
                try {
                    getAllImgs(fs[i]);
                } catch (Exception e){

                }
            } else {
                String strFileName = fs[i].getPath();
                if (getImageFile(strFileName)) {
                    PhotoBo photoBo = new PhotoBo(strFileName, null, 0);
                    photoBos.add(photoBo);
                }
            }
        }
        return photoBos;
    }

    /**
     *
     * 判断是否是图片；
     *
     * @param fName
     *            文件路径
     * @return boolean 是否是图片
     *
     */
    private boolean getImageFile(String fName) {
        boolean re;
        // 获得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();
        // Only these five extensions count as images; the test looks at the name alone, not at the
        // file's content.
        if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            re = true;
        } else {
            re = false;
        }
        return re;
    }


}
