/*
 * Binds a list of categories to list rows, each showing a title, description, like total, an
 * optional new-item count and an image. The category holds no image: getView pads the category id
 * to two digits, looks it up in the shared name list VariableUtils.arrImageName, then decodes the
 * bytes at the same index in the parallel VariableUtils.arrByte list. The like total of category 0
 * is read from VariableUtils.numLiked, which ResultAdapter changes when posts are liked.
 */
package vn.peltatec.bikipchemgio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.peltatec.bikipchemgio.R;
import vn.peltatec.bikipchemgio.models.CategoryObj;
import vn.peltatec.bikipchemgio.utils.VariableUtils;

public class CategoryAdapter extends ArrayAdapter {
    private Activity context;
    private ArrayList<CategoryObj> arrCategory;
    private LayoutInflater mInflater;

    public CategoryAdapter(Activity context, ArrayList<CategoryObj> arrCategory) {
        super(context, 0, arrCategory);
        this.context = context;
        this.arrCategory = arrCategory;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CategoryObj obj = arrCategory.get(position);

        // Only a newly inflated row gets a holder here; recycled rows already carry one in their
        // tag, which is why the holder is read back below in both cases.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main, null);
            ViewHolder holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.title);
            holder.tvDescription = convertView.findViewById(R.id.description);
            holder.tv_totalNew = convertView.findViewById(R.id.tv_totalNew);
            holder.tvTotalLike = convertView.findViewById(R.id.tv_totalLike);
            holder.imvBiKip = convertView.findViewById(R.id.list_image);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();


        String sIndex = String.valueOf(obj.getId());
        // Pads single-digit ids so they match two-character image names: id 7 becomes "07", while
        // 12 stays "12".
        if (sIndex.length() <2) {
            sIndex="0" + sIndex;
        }

        if (VariableUtils.arrImageName.contains(sIndex)){
            int index = VariableUtils.arrImageName.indexOf(sIndex);
            Bitmap bmp = BitmapFactory.decodeByteArray(VariableUtils.arrByte.get(index), 0, VariableUtils.arrByte.get(index).length);
            holder.imvBiKip.setImageBitmap(bmp);
        } else {
            // Cleared so a recycled row does not keep the image of the category it showed before.
            holder.imvBiKip.setImageDrawable(null);
        }
        holder.tvTitle.setText(obj.getTitle());
        holder.tvDescription.setText(obj.getDescription());

        // Category id 0 shows the running like count from VariableUtils.numLiked instead of its
        // own total, and no new-count label.
        if (obj.getId() == 0) {
            holder.tvTotalLike.setText("" + VariableUtils.numLiked);
            holder.tv_totalNew.setVisibility(View.GONE);
        }
        else {
            holder.tvTotalLike.setText("" + obj.getTotal());
            int nTotalNew = obj.getTotalNew();
            // Visibility is set in both branches because a recycled row may still carry the state
            // left by its previous category; a count of 3 shows as "(+3)".
            if (nTotalNew > 0) {
                holder.tv_totalNew.setVisibility(View.VISIBLE);
                holder.tv_totalNew.setText("(+" + nTotalNew + ")");
            }
            else {
                holder.tv_totalNew.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tv_totalNew;
        public TextView tvTotalLike;

        public ImageView imvBiKip;
    }
}
