/*
 * Binds posts to list rows that show content and author, with copy and like buttons. A row tap is
 * passed to the supplied callback together with the row position. The copy button puts the row's
 * shown text on the clipboard. The like button flips the post's liked flag between 0 and 1, keeps
 * the shared VariableUtils.numLiked count in step, writes the flag to the post table through
 * VariableUtils.dbHelper, and redraws the list.
 */
package vn.peltatec.bikipchemgio.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.peltatec.bikipchemgio.R;
import vn.peltatec.bikipchemgio.activity.OnCustomClickListener;
import vn.peltatec.bikipchemgio.models.PostObj;
import vn.peltatec.bikipchemgio.utils.VariableUtils;

public class ResultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PostObj> postObjs;
    private OnCustomClickListener callback;

    public ResultAdapter(Context context, List<PostObj> results, OnCustomClickListener callback) {
        this.postObjs = results;
        this.mInflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /**
     * Returns the list field itself, so changes made through it show up in later getCount and
     * getView calls.
     */
    public List<PostObj> getData() {
        return postObjs;
    }

    @Override
    public int getCount() {
        return postObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return postObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostObj objPost = postObjs.get(position);
        final Holder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_result, null);
            holder = new Holder();
            holder.tvContent = convertView.findViewById(R.id.tv_content);
            holder.tvAuthor = convertView.findViewById(R.id.tv_author);
            holder.imvCopy = convertView.findViewById(R.id.imv_copy);
            holder.imvLike = convertView.findViewById(R.id.imv_like);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvContent.setText(objPost.getContent());
        holder.tvAuthor.setText(objPost.getAuthor());

       holder.imvCopy.setImageResource(R.drawable.btn_copy);

        // All listeners are set again on every bind because row views are recycled; setting them
        // only at inflation would make clicks act on whichever post the row showed first.
        convertView.setOnClickListener(new CustomOnClickListener(callback, position));

        // btn copy listener
        holder.imvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text from the view rather than from the model; after the bind above,
                // both hold objPost's content.
                String sText = holder.tvContent.getText().toString();
                Toast toast = Toast.makeText(v.getContext(), "Nội dung đã được copy.", Toast.LENGTH_LONG);
                toast.show();
                ClipboardManager myClipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("Copied", sText);
                myClipboard.setPrimaryClip(myClip);
            }
        });




        // btn like listener
        holder.imvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();

                int nId = objPost.getId();
                // Worked case: a post with liked 0 and a shared count of 4 ends with liked 1, a
                // count of 5 and its liked column set to 1. A second tap restores all three.
                if (objPost.getLiked() == 0){
                    values.put("liked", 1);
                    objPost.setLiked(1);

                    VariableUtils.numLiked++;
                }
                else{
                    values.put("liked", 0);
                    objPost.setLiked(0);

                    VariableUtils.numLiked--;
                }

               // The row is matched by post id. notifyDataSetChanged then rebinds the rows, so the
               // like icon chosen below reflects the new flag.
               VariableUtils.dbHelper.openDatabase().update("post", values, "id = ?", new String[]{"" + nId});
               notifyDataSetChanged();
            }
        });


        // Any value other than 1 shows the unselected icon.
        if (objPost.getLiked() == 1)
            holder.imvLike.setImageResource(R.drawable.btn_like_selected);
        else
            holder.imvLike.setImageResource(R.drawable.btn_like);

        return convertView;
    }

    class Holder {
        public TextView tvContent;
        public TextView tvAuthor;
        public ImageView imvCopy;
        public ImageView imvLike;
    }
}
