/*
 * Lists the products of one order in a two-column grid and lets the user reorder the grid from a
 * sort menu. onCreateView creates the adapter over the orderProducts list, then parses a JSON
 * array passed in the arguments under "product_info" into OrderProduct objects appended to that
 * list. Choosing a field in the sort dialog sorts a copy of orderProducts and hands the copy to
 * the adapter's animateTo. onCreate enables the options menu so the sort item is inflated and its
 * selections reach onOptionsItemSelected.
 */
package in.shopview.shopviewseller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import in.shopview.shopviewseller.R;
import in.shopview.shopviewseller.adapters.OrderProductAdapter;
import in.shopview.shopviewseller.models.OrderProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProductsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OrderProductAdapter adapter;
    /**
     * Created once per fragment instance, so it outlives each view; onCreateView clears and
     * refills it every time the view is built.
     */
    private ArrayList<OrderProduct> orderProducts = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_products_fragment_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new OrderProductAdapter(getActivity(), getContext(), orderProducts);
        // Span count 2 puts two products per row, so six products fill three rows.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Every failure is swallowed by the empty catch: a null bundle or an unparsable string
        // throws before clear(), so a rebuilt view keeps the earlier contents.
        try {
            Bundle bundle = getArguments();
            String product_info_string = bundle.getString("product_info");
            JSONArray jsonArray = new JSONArray(product_info_string);
            // A view made again (e.g. back from the back stack) refills the list kept by this instance.
            orderProducts.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the next
                // optString then throws and ends the loop; with such an element at index 2, only
                // the first two products are shown.
                JSONObject tempObj = jsonArray.optJSONObject(i);
                
                OrderProduct orderProduct = new OrderProduct();
                orderProduct.setProduct_name(tempObj.optString("product_name"));
                orderProduct.setProduct_brand(tempObj.optString("brand_name"));
                orderProduct.setProduct_price(tempObj.optString("selling_price"));
                orderProduct.setProduct_quantity(tempObj.optString("product_qty"));
                orderProduct.setProduct_size(tempObj.optString("size"));
                // Parsed products always get an empty size unit, unlike those built in setData.
                orderProduct.setProduct_size_unit("");
                orderProduct.setProduct_image_url(tempObj.optString("product_image"));
                orderProduct.setProduct_sku(tempObj.optString("sku"));
                orderProduct.setProduct_upc(tempObj.optString("upc"));
                orderProducts.add(orderProduct);

                // Runs after each add, so an array of n products triggers n full refreshes of the
                // adapter.
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {    }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu's items, including action_sort, through the inflater the host passes in.
        inflater.inflate(R.menu.order_products_listing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Other item ids fall straight through to the superclass.
        if (id == R.id.action_sort) {
            showSortDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends six fixed sample products, each with a size unit such as "ML" or "GM", to
     * orderProducts without notifying the adapter.
     */
    private void setData() {

        OrderProduct orderProduct = new OrderProduct();
        orderProduct.setProduct_name("Mineral water");
        orderProduct.setProduct_brand("Aquafina");
        orderProduct.setProduct_price("20");
        orderProduct.setProduct_quantity("1");
        orderProduct.setProduct_size("250");
        orderProduct.setProduct_size_unit("ML");
        orderProduct.setProduct_image_url("2");
        orderProducts.add(orderProduct);


        OrderProduct orderProduct1 = new OrderProduct();
        orderProduct1.setProduct_name("Colgate Active salt");
        orderProduct1.setProduct_brand("Colgate");
        orderProduct1.setProduct_price("65");
        orderProduct1.setProduct_quantity("3");
        orderProduct1.setProduct_size("100");
        orderProduct1.setProduct_size_unit("GM");
        orderProduct1.setProduct_image_url("3");
        orderProducts.add(orderProduct1);


        OrderProduct orderProduct2 = new OrderProduct();
        orderProduct2.setProduct_name("Coffee beans");
        orderProduct2.setProduct_brand("Nestle");
        orderProduct2.setProduct_price("100");
        orderProduct2.setProduct_quantity("1");
        orderProduct2.setProduct_size("80");
        orderProduct2.setProduct_size_unit("GM");
        orderProduct2.setProduct_image_url("4");
        orderProducts.add(orderProduct2);


        OrderProduct orderProduct3 = new OrderProduct();
        orderProduct3.setProduct_name("Lays American");
        orderProduct3.setProduct_brand("Lays");
        orderProduct3.setProduct_price("20");
        orderProduct3.setProduct_quantity("2");
        orderProduct3.setProduct_size("100");
        orderProduct3.setProduct_size_unit("GM");
        orderProduct3.setProduct_image_url("5");
        orderProducts.add(orderProduct3);


        OrderProduct orderProduct4 = new OrderProduct();
        orderProduct4.setProduct_name("Paper boat drink aam ras");
        orderProduct4.setProduct_brand("Paper boat");
        orderProduct4.setProduct_price("35");
        orderProduct4.setProduct_quantity("1");
        orderProduct4.setProduct_size("250");
        orderProduct4.setProduct_size_unit("ML");
        orderProduct4.setProduct_image_url("6");
        orderProducts.add(orderProduct4);

        OrderProduct orderProduct5 = new OrderProduct();
        orderProduct5.setProduct_name("Chakki flour");
        orderProduct5.setProduct_brand("P Mark");
        orderProduct5.setProduct_price("250");
        orderProduct5.setProduct_quantity("2");
        orderProduct5.setProduct_size("5");
        orderProduct5.setProduct_size_unit("KG");
        orderProduct5.setProduct_image_url("7");
        orderProducts.add(orderProduct5);
    }

    private void showSortDialog() {
        // These labels are also the switch keys in onSelection; a label without a matching case
        // leaves the copy in its original order, though the toast still reports it as sorted.
        List<String> sort_list = new ArrayList<>();

        sort_list.add("Product name");
        sort_list.add("Quantity");
        sort_list.add("Price");
        sort_list.add("Brand");
        sort_list.add("Size");

        new MaterialDialog.Builder(getContext())
                .title("Sort by")
                .items(sort_list)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                        String key = text.toString();
                        // Sorting works on a copy, so the comparators never reorder orderProducts
                        // directly; Collections.sort is stable, keeping equal items in their
                        // current relative order.
                        List<OrderProduct> temp_array_list = new ArrayList<>();
                        temp_array_list.addAll(orderProducts);

                        switch (key) {
                            case "Product name":
                                Collections.sort(temp_array_list, new Comparator<OrderProduct>() {
                                    public int compare(OrderProduct item1, OrderProduct item2) {
                                        // String.compareTo is case-sensitive and compares by
                                        // character code, so "Zebra" sorts before "apple".
                                        return item1.getProduct_name().compareTo(item2.getProduct_name());
                                    }
                                });
                                break;

                            case "Price":
                                Collections.sort(temp_array_list, new Comparator<OrderProduct>() {
                                    public int compare(OrderProduct item1, OrderProduct item2) {
                                        // The getters return strings, so prices and quantities are
                                        // compared as numbers: "20" sorts before "100".
                                        return Float.compare(Float.parseFloat(item1.getProduct_price()), Float.parseFloat(item2.getProduct_price()));
                                    }
                                });
                                break;

                            case "Quantity":
                                Collections.sort(temp_array_list, new Comparator<OrderProduct>() {
                                    public int compare(OrderProduct item1, OrderProduct item2) {
                                        // Each quantity must parse as a float; an empty string
                                        // from a missing "product_qty" makes parseFloat throw
                                        // NumberFormatException. Quantities "3", "1", "2" sort as
                                        // 1, 2, 3.
                                        return Float.compare(Float.parseFloat(item1.getProduct_quantity()), Float.parseFloat(item2.getProduct_quantity()));
                                    }
                                });
                                break;

                            case "Brand":
                                Collections.sort(temp_array_list, new Comparator<OrderProduct>() {
                                    public int compare(OrderProduct item1, OrderProduct item2) {
                                        // Brands sort case-sensitively, the same way as names.
                                        return item1.getProduct_brand().compareTo(item2.getProduct_brand());
                                    }
                                });
                                break;

                            case "Size":
                                Collections.sort(temp_array_list, new Comparator<OrderProduct>() {
                                    public int compare(OrderProduct item1, OrderProduct item2) {
                                        // Sizes are compared as strings, character by character,
                                        // so "250", "100", "80", "5" sort as "100", "250", "5",
                                        // "80".
                                        return item1.getProduct_size().compareTo(item2.getProduct_size());
                                    }
                                });
                                break;
                        }

                        // The toast names the chosen label, e.g. "Sorted by: Price".
                        Toast.makeText(getContext(), "Sorted by: " +  key, Toast.LENGTH_SHORT).show();
                        // The adapter receives the sorted copy; scrolling to position 0 then
                        // brings the first sorted product into view.
                        adapter.animateTo(temp_array_list);
                        recyclerView.scrollToPosition(0);

                        return true;
                    }
                })
                .positiveText("OK")
                .show();
    }

}
