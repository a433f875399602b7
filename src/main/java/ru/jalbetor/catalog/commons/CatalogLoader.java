/*
 * Loads a comma-separated list of category ids from the server and stores the categories and their
 * filters locally, for use as a Runnable on a worker thread. Cancellation is shared through the
 * volatile cancel flag and the container's own cancel field, and the listener hears onStartLoad
 * and onEndLoad around each run.
 */
package ru.jalbetor.catalog.commons;

import android.text.TextUtils;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.wigets.image.ImageFileCache;

public class CatalogLoader implements Runnable
{
	private volatile boolean isWork = false;
	private volatile boolean cancel = false;

	final ImageUrlUtils.CatalogLoaderListener catalogLoaderListener;
	final ImageUrlUtils.CatalogContainer catalogContainer;
	final String categoryForLoad;

	public CatalogLoader(ImageUrlUtils.CatalogLoaderListener loaderListener, String categoryForLoad)
	{
		// Set at construction, so isIsWork is true even before run starts; run clears it at the
		// end.
		isWork = true;
		this.catalogLoaderListener = loaderListener;
		this.categoryForLoad = categoryForLoad;

		catalogContainer = new ImageUrlUtils.CatalogContainer();
	}

	public boolean isIsWork() {
		return isWork;
	}

	public void cancel()
	{
		cancel = true;
		catalogContainer.cancel = true;
		catalogLoaderListener.onEndLoad(this, false);
	}

	@Override
	public void run()
	{
		catalogLoaderListener.onStartLoad(this);

		try
		{
			String categoryForLoad = this.categoryForLoad;

			List<Long> categoryList = new ArrayList<Long>();

			if (!TextUtils.isEmpty(categoryForLoad))
			{
				String[] st = categoryForLoad.split(",");
				for (String c : st)
				{
					// A non-numeric piece, such as " 5" from "3, 5", throws here and lands in the
					// catch below, which sends result 106.
					categoryList.add(Long.parseLong(c));
				}
			}

			catalogContainer.cancel = cancel;

			if (categoryList.size() != 0)
			{

				Category[] categories = Requester.load(categoryForLoad);

				if (categories != null) loadAndSaveFilters(categories);

				if (categories != null)
				{
					for (Category category : categories)
					{
						Category c = Database.getInst().getCategoryById(category.id);
						if (c != null)
							category.position_value = c.position_value;
						// Only requested ids are staged: for "3,7", other categories in the reply
						// just get their position_value copied and are not saved.
						if (categoryList.contains(category.id))
							category.saveToDb(null, catalogContainer);
					}
				}

				// The old list of loaded categories is replaced by the requested ids, stopping
				// early once the container is cancelled.
				catalogContainer.save(catalogLoaderListener, this);
				//remove loaded categories
				Database.getInst().removeLoadedCategories();

				for (Long category : categoryList)
				{
					if (catalogContainer.cancel)
					{
						break;
					}
					Database.getInst().addToLoadCategory(category);
				}
			} else
			{
				Database.getInst().removeLoadedCategories();
				ImageFileCache.instance.eraseCache();
			}
		} catch (Exception e)
		{
			Bus.sendResult(106);
			L.e(e);
		}

		// Reached after success or after any exception from the try block, so the flags are reset
		// and onEndLoad with true follows.
		if (!cancel)
		{
			Application.sendEvent("gavirt/alert/DownloadComplete");
		} else
		{
			Application.sendEvent("gavirt/alert/DownloadCancel");
		}


		cancel = false;
		isWork = false;

		catalogLoaderListener.onEndLoad(this, true);
		Bus.sendResult(107);
	}

	public void loadAndSaveFilters(Category[] categoryId) {
		for (Category category : categoryId) {
			// Subcategories are handled first, depth-first, so every level of the tree gets its
			// filters.
			if (category.subCategories != null)
				loadAndSaveFilters(category.subCategories);
			// Stored filters are dropped before the request, so a null answer or an exception
			// leaves the category with none; the loop then moves on.
			Database.getInst().removeFilters(category.id);
				try {
					final FilterAnswer filterAnswer = Requester.getFilterAnswer(category.id, null);
					if (filterAnswer ==null) continue;

					Database.getInst().storeFilterAnswer(category.id, filterAnswer);

				} catch (Exception e) {
					L.e(e);
				}
			}
	}
}
