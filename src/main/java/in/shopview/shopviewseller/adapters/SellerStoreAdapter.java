/*
 * Shows a seller's stores as a scrolling list of cards, where each entry is either a real store or
 * an "add store" tile. For a store it fills in name, type and address, picks a status label and
 * colour, and picks an icon and text colour from the business type name. Tapping a store asks the
 * host SellerHomeActivity to log in to it with that store's username, password and id, while
 * tapping the add tile opens AddStoreTypeActivity. Each bind also plays a slide-in animation whose
 * direction depends on the previous bound position, and the animation is cleared when a row leaves
 * the window.
 */
package in.shopview.shopviewseller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.SellerHomeActivity;
import in.shopview.shopviewseller.models.SellerStore;
import in.shopview.shopviewseller.store_registration.AddStoreTypeActivity;

import java.util.ArrayList;

public class SellerStoreAdapter extends RecyclerView.Adapter<SellerStoreAdapter.StoreViewHolder> {
    /**
     * Starts at -1 so the first bind, at position 0, counts as moving forward and slides up from
     * the bottom.
     */
    private int lastPosition = -1;
    /**
     * Used for colours, for loading animations and for starting the add-store screen.
     */
    private Context context;
    /**
     * Only used when a store row is tapped, where it is cast to SellerHomeActivity.
     */
    private Activity activity;
    private ArrayList<SellerStore> sellerStores;
    /**
     * The list reference itself is kept, so getItemCount and binding always read its current
     * contents, and changes to it must be followed by a notify call on this adapter.
     */
    public SellerStoreAdapter(Activity activity, Context context, ArrayList<SellerStore> sellerStores){
        this.activity = activity;
        this.context = context;
        this.sellerStores = sellerStores;
    }
    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false applies the parent's layout params without
        // adding the view, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seller_store_view,parent,false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, int position) {
        // The item decides which of the two layouts in the same inflated view is shown, so one
        // view type serves both stores and the add tile.
        SellerStore sellerStore = sellerStores.get(position);

        if(sellerStore.isStore()){
            // Both visibilities are set on every bind because a recycled holder may last have
            // shown the other kind of entry.
            holder.addStoreContent.setVisibility(View.GONE);
            holder.storeContent.setVisibility(View.VISIBLE);
            holder.storeName.setText(sellerStore.getStore_name());
            holder.storeTypeName.setText(sellerStore.getBusiness_type_name());
            holder.storeAddress.setText(sellerStore.getAddress());
            // Live is checked before approval, so a store with live status "1" shows "Live"
            // whatever its approval status, and only a non-live store with approval "1" shows
            // "Approved". For example, live "0" with approval "1" gives blue "Approved", and live
            // "0" with approval "0" gives grey "Pending". Both status strings must be non-null, or
            // equalsIgnoreCase throws.
            if(sellerStore.getLive_status().equalsIgnoreCase("1")){
                holder.status.setText("Live");
                holder.status.setTextColor(ContextCompat.getColor(context,R.color.material_green));
                holder.goLiveIcon.setColorFilter(ContextCompat.getColor(context, R.color.material_green), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            else if(sellerStore.getApproval_status().equalsIgnoreCase("1")){
                holder.status.setText("Approved");
                holder.status.setTextColor(ContextCompat.getColor(context,R.color.colorPinBlue));
                holder.goLiveIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPinBlue), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            else{
                holder.status.setText("Pending");
                holder.status.setTextColor(ContextCompat.getColor(context,R.color.md_blue_grey_200));
                holder.goLiveIcon.setColorFilter(ContextCompat.getColor(context, R.color.md_blue_grey_200), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            /*setting category icons*/
            switch (sellerStore.getBusiness_type_name()){
                // The switch compares the exact, case-sensitive type name, and a null name throws
                // because switching on a null String fails. Each case sets both the icon and the
                // type text colour, so a recycled row never keeps the previous store's look.
                case "Grocery":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_grocery);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorGrocery));
                    break;

                case "Fruits & Vegetables":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_fruits);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorFruits));
                    break;

                case "Furniture & Home Decorators":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_furniture);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorFurniture));
                    break;

                case "Apparel & Fashions":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_cloth);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorClothes));
                    break;

                case "Electronics":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_electronics);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorElectronics));
                    break;

                case "Fabrics & Linens":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_fabrics);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorFabrics));
                    break;

                case "Spare Parts":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_spare_part);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorSparePart));
                    break;

                case "Gift Shop":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_gift);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorGift));
                    break;

                case "Salon":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_salon);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorSalon));
                    break;

                case "Mobile Stores":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_mobile);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorMobile));
                    break;

                case "Jewellers":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_jewelers);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorJewelers));
                    break;

                case "Shoes & Footwear":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_shoe);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorShoe));
                    break;

                case "Watches & Opticals":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_watches);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorWatches));
                    break;

                case "Doctor":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_doctor);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorDoctor));
                    break;

                case "Restaurant":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_restaurant);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorRestaurant));
                    break;

                case "Chemist":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_chemist);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorChemist));
                    break;

                case "Florist":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_flower);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorFlorist));
                    break;

                case "Bakery":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_bakery);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorBakery));
                    break;

                case "Books & Music":
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_book);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorBook));
                    break;

                // Any name not matched above, such as "grocery" in lower case, gets the generic
                // icon and colour.
                default:
                    holder.storeTypeIcon.setImageResource(R.drawable.ic_other);
                    holder.storeTypeName.setTextColor(context.getResources().getColor(R.color.colorOther));

                    break;
            }

            /* click listener */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // The activity given to the constructor must be a SellerHomeActivity, or this cast
                // throws when a store row is tapped. The store is read at bind time, so a tap uses
                // the store that row was last bound to.
                @Override
                public void onClick(View v) {
                    ((SellerHomeActivity)activity).loginStore(sellerStore.getUsername(),sellerStore.getPassword(),sellerStore.getStore_id());
                }
            });

        }
        else{
            // An entry whose isStore is false is drawn as the add tile, and its status text, icons
            // and type text are left as they were but hidden.
            holder.addStoreContent.setVisibility(View.VISIBLE);
            holder.storeContent.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new add-store screen is launched on each tap, and nothing is passed to it.
                    context.startActivity(new Intent(context,AddStoreTypeActivity.class));
                }
            });
        }

        // The direction follows the last bound position. Scrolling down binds position 5 after 4,
        // so it slides up from the bottom. Scrolling back binds position 2 after 7, so it comes
        // down from the top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        // Updated after every bind, so the next comparison is against this position.
        lastPosition = position;

    }

    @Override
    public int getItemCount() {
        // Counts every entry, the add tile included if the list holds one.
        return sellerStores.size();
    }

    /**
     * Looks up the card's child views once per inflated view, so binding only sets their content.
     */
    public class   StoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView approveIcon, goLiveIcon,storeTypeIcon;
        private TextView storeName,storeAddress,storeTypeName, status;
        private LinearLayout storeContent,addStoreContent;
        public StoreViewHolder(@NonNull View itemView) {
            super(itemView);

            approveIcon = (ImageView)itemView.findViewById(R.id.approveIcon);
            goLiveIcon = (ImageView)itemView.findViewById(R.id.goLiveIcon);
            storeTypeIcon = (ImageView)itemView.findViewById(R.id.storeTypeIcon);
            storeName = (TextView)itemView.findViewById(R.id.storeName);
            storeAddress = (TextView)itemView.findViewById(R.id.storeAddress);
            storeTypeName = (TextView)itemView.findViewById(R.id.storeTypeName);
            status = (TextView)itemView.findViewById(R.id.status);

            storeContent = (LinearLayout)itemView.findViewById(R.id.storeContent);
            addStoreContent = (LinearLayout)itemView.findViewById(R.id.addStoreContent);

        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull StoreViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running slide-in so a detached view is not recycled mid-animation.
        holder.itemView.clearAnimation();

    }
}
