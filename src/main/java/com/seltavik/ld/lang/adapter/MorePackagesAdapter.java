/*
 * Binds downloadable language packages into RecyclerView rows. Each row shows an icon, a name and
 * the first sentence of the description, plus either a price with a Buy button or, for installed
 * packages, an Open button. The price text is computed once in the constructor from a stored
 * currency multiplier and shared by all rows. Buy starts the upgrade dialog with the package's
 * product id and name, but only when the network is up and no download or extraction is running.
 * Open makes the package the active database in shared preferences, closes the current database
 * and restarts at the splash screen.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class MorePackagesAdapter extends RecyclerView.Adapter {

	private Context context;
	private LayoutInflater inflater;
	private HashMap<String, String> labels;
	/**
	 * Holds only the row currently being bound. The click handlers read packages.get(position)
	 * instead, so they don't depend on this field after binding.
	 */
	private DownloadItem currentPackage;
	private String priceText;
	private String currencySymbol = "$";
	private float currencyPrice;
	private Currency currency;
	private SharedPreferences prefs;
	private ArrayList<DownloadItem> packages;

	public MorePackagesAdapter(Context context, ArrayList<DownloadItem> packages, HashMap<String, String> labels) {

		this.context = context;
		this.packages = packages;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		this.labels = labels;

		// A stored multiplier of zero or less, including the default 0 when none was saved, falls
		// back to a factor of 1 and the dollar sign. Otherwise the symbol comes from the currency
		// of the device locale.
		currencyPrice = prefs.getFloat("currencyPrice", 0);

		if (currencyPrice <= 0) {
			currencyPrice = 1;
			currencySymbol = "$";
		} else {
			currency = Currency.getInstance(Locale.getDefault());
			currencySymbol = currency.getSymbol();
		}
		
		// The price is 0.99 times the multiplier, with at most two decimals and trailing zeros
		// dropped. A multiplier of 10 gives "9.9 $" and 100 gives "99 $".
		DecimalFormat f = new DecimalFormat("###.##");
		priceText = f.format(0.99 * currencyPrice) + " " + currencySymbol;
	}

	@Override
	public int getItemCount() {
		return packages.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void bindPackage(PackageViewHolder holder, final int position) {

		currentPackage = packages.get(position);

		// The icon is loaded only when a network is available, even though its source is a file
		// path. When offline, the icon view is left unchanged.
		if(AppHelper.isNetworkAvailable(context)) {
			File imageFile = new File(currentPackage.getIconImage());
			com.squareup.picasso.Picasso.with(context).load(imageFile).into(holder.iconImage);
		}
		// The description is cut just after its first period. If there is no period, indexOf
		// returns -1 and the substring is empty.
		holder.nameText.setText(currentPackage.getName());
		
		// Packages saved from a metadata.xml (parseManifestAndSave) have no description.
		if(currentPackage.getDescription() != null && currentPackage.getDescription().length() > 0)
			holder.descriptionText.setText(currentPackage.getDescription().substring(0, currentPackage.getDescription().indexOf(".") + 1));
		
		// Installed rows hide the price and the Buy button and show Open. Other rows only get the
		// price text and keep the layout's own visibilities.
		if(currentPackage.isInstalled()){
			holder.priceLabel.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.INVISIBLE);
			holder.openButton.setVisibility(View.VISIBLE);
		}else{
			holder.priceLabel.setText(priceText);			
		}
		
		holder.buyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The checks run in order. With no network the internet-error label is shown; with
				// a download or extraction running the multiple-download label is shown. Only when
				// both checks pass does the code set the static secondary-font flag and start the
				// dialog.
				if (AppHelper.isNetworkAvailable(context)) {
					if (!AppHelper.isDownloadActive(context)
							&& !AppHelper.isExtracting(context)) {
						ActionBarHomeActivity.secondaryFontEnabled = true;
						Intent intent = new Intent(context,
								NewUpgradeDialog.class);
						intent.putExtra("productId",
								packages.get(position).getProductId());
						intent.putExtra("productName",
								packages.get(position).getName());
						intent.putExtra("upgradeCallFor", 1);
						context.startActivity(intent);
					} else {
						String msg = labels
								.get("msgStopMultipleDownloading");
						AppHelper.showMessageAlert(msg, context);
					}
				} else {
					String msg = labels
							.get("msgInternetErrorAlert");
					AppHelper.showMessageAlert(msg, context);
				}

			}
		});
		
		holder.openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the app to this package: its product id becomes dbName and its name
				// becomes pkgName. Both are committed synchronously before the open database is
				// closed and the splash activity starts. NEW_TASK allows the start from a
				// non-activity context, and CLEAR_TOP removes any activities above an existing
				// splash instance.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("dbName",packages.get(position).getProductId());
				editor.putString("pkgName",packages.get(position).getName());
				editor.commit();
				LanguageDatabase.close();
				Intent i = new Intent().setClass(context, SplashActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPackage((PackageViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPackageViewHolder(parent, viewType);
	}

	/**
	 * The second argument is the view type, not a position. All rows share one layout, so it is
	 * not used.
	 */
	public PackageViewHolder createPackageViewHolder(ViewGroup list, int pos) {
		View view = inflater.inflate(R.layout.list_item_more_packages, list, false);
		return new PackageViewHolder(view);
	}

	public class PackageViewHolder extends RecyclerView.ViewHolder {

		protected TextView nameText;
		protected TextView descriptionText;
		protected TextView priceLabel;
		protected Button buyButton;
		protected Button openButton;
		protected ImageView iconImage;

		public PackageViewHolder(View view) {
			super(view);

			nameText = (TextView) view.findViewById(R.id.tv_pkg_name);
			descriptionText = (TextView) view.findViewById(R.id.tv_pkg_description);
			priceLabel = (TextView) view.findViewById(R.id.tv_pkg_price);
			buyButton = (Button) view.findViewById(R.id.btn_buy);
			openButton = (Button) view.findViewById(R.id.btn_open_package);
			iconImage = (ImageView) view.findViewById(R.id.iv_pkg_icon);
			// Removing the transformation method turns off any all-caps transform, so labels show
			// exactly as given. The Buy text comes from the labels map, once per holder.
			buyButton.setTransformationMethod(null);
			buyButton.setText(labels
							.get("lblBuyBtn"));
			openButton.setTransformationMethod(null);
		}
	}
}
