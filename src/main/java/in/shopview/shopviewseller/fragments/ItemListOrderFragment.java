/*
 * Shows the items of an order as a plain list: the "item_list_info" argument holds a JSON array of
 * item names, and each name becomes an ItemListProduct with an empty cost, added to the list the
 * adapter was given.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.ListOrderProductAdapter;
import in.shopview.shopviewseller.models.ItemListProduct;

import java.util.ArrayList;

import org.json.JSONArray;

public class ItemListOrderFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ListOrderProductAdapter listOrderProductAdapter;
    private JSONArray item_list_info;
    private ArrayList<ItemListProduct> type_products = new ArrayList<>();

    public ItemListOrderFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_list_order_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getContext());

        // The adapter holds this same list, so adding to it and calling notifyItemInserted is what
        // makes rows appear.
        listOrderProductAdapter = new ListOrderProductAdapter(getActivity(), getContext(), type_products);


        recyclerView.setAdapter(listOrderProductAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        try {
            // If the arguments or this entry are missing, or the text is not a JSON array, parsing
            // throws before the clear below; the error is only logged and the list keeps what it
            // had.
            String item_list = getArguments().getString("item_list_info");

            item_list_info = new JSONArray(item_list);
            // A view made again (e.g. back from the back stack) refills the list kept by this instance.
            type_products.clear();

            for (int i = 0;i<item_list_info.length();i++){

                ItemListProduct itemListProduct = new ItemListProduct();
                // Each element is read as text, so a number such as 3 becomes "3".
                itemListProduct.setProductName(item_list_info.optString(i));
                itemListProduct.setProductCost("");

                type_products.add(itemListProduct);
                listOrderProductAdapter.notifyItemInserted(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


}
