/*
 * A RecyclerView adapter listing saved login entries, each showing a user id and, when a path
 * exists, a photo loaded with Glide. A tap on the photo hands the entry and context to a new Login
 * object's GetApiMainUrl. The remove button reloads the stored list through
 * MainFunction.GetPasswordData, deletes the matching entry, rewrites the "Passwords" preferences
 * as Gson JSON, and removes the row. When no stored entries are left, the Login activity is
 * opened.
 */
package com.valrofen.az.Adpater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrofen.az.Items.Password;
import com.valrofen.az.Login;
import com.valrofen.az.MainFunction;
import com.valrofen.az.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;

public  class AdpterPassword  extends RecyclerView.Adapter<AdpterPassword.MyHolder> {

    int count = 0;
    int layoutResourceId;
    Context context;
    ArrayList<Password> data = new ArrayList<Password>();
    ViewGroup parent;
    RecyclerView recyclerView;
    public AdpterPassword(Context context, int layoutResourceId, ArrayList<Password> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.password_template, viewGroup, false);
        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // Captured per bind so that both click listeners act on the entry shown in this holder.
        final Password model = data.get(position);
        holder.UserID.setText(data.get(position).GetUserId());
        // Glide is called only when the path is neither null, empty nor the text "null". Otherwise
        // the ImageView is left as it is.
        if (model.GetUserPhoto() != null && !model.GetUserPhoto().equals("") && !(model.GetUserPhoto().equals("null"))) {
            Glide.with(context)
                    .load(model.GetUserPhoto())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.UserPhoto);
        }


        holder.UserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login login = new Login();
                login.GetApiMainUrl(model, context);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFunction mainFunction = new MainFunction();
                ArrayList<Password> list = new ArrayList<Password>();
                try {
                    // If parsing fails, list keeps the empty ArrayList created above. The delete
                    // then writes "[]", and because the size is 0 the Login screen opens.
                    list = mainFunction.GetPasswordData(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The stored list is updated before the adapter's own list, and the two are
                // separate lists: one is read from preferences and the other is data.
                DeleteCurrentPassword(context,list,model);
                // The position is the one captured when the row was bound.
                data.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
                // The size is checked after deletion, so removing the last stored entry sends the
                // user to Login.
                if (list.size() == 0){
                    Intent intent = new Intent(context,Login.class);
                    context.startActivity(intent);
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return data.size();
    }



    public  class MyHolder extends RecyclerView.ViewHolder {
        private View view;
        ImageView UserPhoto;
        TextView UserID, remove;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            UserPhoto = itemView.findViewById(R.id.UserPhoto);
            UserID = (TextView) itemView.findViewById(R.id.UserID);
            remove = (TextView) itemView.findViewById(R.id.remove);
        }
    }

    /**
     * Removes the stored entry of the given user id and company.
     */
    public void DeleteCurrentPassword(Context context,ArrayList<Password> data, Password password) {
        // An entry matches when its user id is exactly equal and its company is equal ignoring
        // case; for example, companies "ACME" and "acme" match.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).GetUserId().equals(password.GetUserId()) && data.get(i).GetCompany().equalsIgnoreCase(password.GetCompany())) {
                data.remove(i);
            }
        }
        SharedPreferences preferences = context.getSharedPreferences("Passwords", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear drops every key in the "Passwords" preferences file, so only the rewritten key
        // remains afterward.
        editor.clear();
        // The whole remaining list is serialised as one JSON array string under the key
        // "Passwords".
        editor.putString("Passwords", new Gson().toJson(data));
        editor.apply();
        editor.commit();
    }

    /**
     * Replaces the list the adapter shows and removes from; the stored preferences are not
     * touched.
     */
    public void filterList(ArrayList<Password> filteredList) {
        data = filteredList;
        notifyDataSetChanged();
    }
}
