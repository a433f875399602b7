package ru.jalbetor.catalog.wigets.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.androidbus.core.Bus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Settings;

/**
 * Single-instance file cache in the app cache dir. mCurrentCacheSize is counted from disk once and
 * then kept up by this class's adds and deletes.
 */
public class ImageFileCache {

	private static final String HTTP_PREFFIX = "http";
	private static final String FILE_PREFFIX = "file://";

	private static final long KB = 1024;
	private static final long MB = 1024 * KB;

	/**
	 * 104,857,600 bytes.
	 */
	public static final long CACHE_SIZE = 100 * MB;

	public static final ImageFileCache instance = new ImageFileCache();
	public static final String JPEG = ".jpg";
	public static final String CURRENT_COMPRESS_FORMAT = JPEG;
	public static final int IMAGE_COMPRESS_QUALITY = 64;

	public static final int READ_TIMEOUT = 5000;
	public static final int CONNECTION_TIMEOUT = 10000;

	/**
	 * Путь к файловому кешу
	 */
	private String mCachePath = null;

	/**
	 * Количество байт в файловом кеше
	 */
	private volatile long mCurrentCacheSize;

	/**
	 * Конструктор
	 */
	private ImageFileCache() {
		mCachePath = Bus.getContext().getCacheDir().getAbsolutePath() + File.separator;

		mCurrentCacheSize = getCacheSize();
	}

	/**
	 * Добавляет картинку в кэш
	 * 
	 * @param bitmap
	 *            сама картинка
	 * @return имя файла, в котором хранилась картинка или null если что-то пошло не так
	 */
	public String putToCache(Bitmap bitmap) {
		String fileName = getRandomFileName();
		return putToCache(fileName, bitmap);
	}

	/**
	 * Добавляет картинку в кэш
	 * 
	 * @param url
	 *            По которому лежит картинка
	 * @param bitmap
	 *            сама картинка
	 * @return String имя файла, в котором хранилась картинка или null если что-то пошло не так
	 */
	public String putToCache(String url, Bitmap bitmap) {
		String imagePath = toImageName(url);
		boolean result = bitmap != null ? saveToSD(imagePath, bitmap) : false;
		return result ? FILE_PREFFIX + imagePath : null;
	}

	public String saveToCache(String url, String imageUrl) {
		String imagePath = toImageName(url);
		// An empty imageUrl returns null without any network request.
		boolean result = !TextUtils.isEmpty(imageUrl) ? saveToSD(imagePath, imageUrl) : false;
		return result ? FILE_PREFFIX + imagePath : null;
	}

	/**
	 * Возвращает картинку из кэша
	 * 
	 * @param imagePath
	 *            ключ в кэше
	 * @return картинку
	 */
	public Bitmap getFromCache(String imagePath) {
		Bitmap result = null;
		if (imagePath.startsWith(FILE_PREFFIX)) {
			imagePath = imagePath.substring(FILE_PREFFIX.length());
		} else {
			imagePath = toImageName(imagePath);
		}
		try {
			result = BitmapFactory.decodeFile(imagePath);
		} catch (OutOfMemoryError e) {
			System.gc();
			result = BitmapFactory.decodeFile(imagePath);
		}

		return result;
	}

	public boolean isExist(String prodUrl) {
		String resultUrl;
		if (prodUrl.startsWith(FILE_PREFFIX)) {
			resultUrl = prodUrl.substring(FILE_PREFFIX.length());
		} else {
			resultUrl = toImageName(prodUrl);
		}

		File file = new File(resultUrl);
		return file.exists();
	}

	/**
	 * удаляет картинку из кэша
	 * 
	 * @param key
	 *            ключ в кеше (url картинки)
	 * @return true, если картинка была в кэше
	 */
	public boolean removeFromCache(String key) {
		boolean isRemoved = false;

		try {
			String url = toImageName(key);
			File f = new File(url);
			long sizeToSubtract = f.length();

			if (f.delete()) {
				isRemoved = true;
				synchronized (this) {
					mCurrentCacheSize -= sizeToSubtract;
				}
			}
		} catch (Exception e) {
			L.e("error delete from cache", e);
		}

		return isRemoved;
	}

	/**
	 * The first argument is the local file path and the second the remote URL, as saveToCache
	 * passes them.
	 */
	private synchronized boolean saveToSD(String imageUrl, String filename) {
		return getImageFromServer(imageUrl, filename, 0);
	}

	private boolean getImageFromServer(String imageUrl, String filename, int count) {

		boolean result = false;
		if (mCachePath != null) {

			File imageFile = null;
			FileOutputStream fOut = null;
			InputStream is = null;
			BufferedOutputStream bos = null;

			try {

				// Trims down to about CACHE_SIZE/6 (17,476,266 bytes). At 101 MB, about 84.3 MB is
				// requested for deletion.
				if (mCurrentCacheSize > CACHE_SIZE) {
					removeOldImages(mCurrentCacheSize - (CACHE_SIZE / 6));
				}
				imageFile = new File(imageUrl);
				imageFile.createNewFile();
				fOut = new FileOutputStream(imageFile);

				URLConnection ucon = new URL(filename).openConnection();

				// setup connection
				ucon.setConnectTimeout(CONNECTION_TIMEOUT);
				ucon.setReadTimeout(READ_TIMEOUT);

				// The token header is sent only when a token is set.
				String token = Settings.inst.getAppToken();
				if (!TextUtils.isEmpty(token)) {
					ucon.setRequestProperty("token", token);
				}

				// fetch
				is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(new FileOutputStream(imageFile));
				byte[] baf = new byte[32768];
				int current = 0;
				while ((current = bis.read(baf)) > 0) {
					bos.write(baf, 0, current);
				}
				bos.flush();
				fOut.close();

				result = true;
				// Size is counted only after a full copy.
				mCurrentCacheSize += imageFile.length();
			} catch (IOException e) {
				closeQuietly(bos, fOut, is);
				if (imageFile != null) {
					imageFile.delete();
				}
				imageFile = null;
				// Retry chain: at count 0, a request is made through Requester and the download is
				// retried against the base URL. Later failures alternate hosts. From count 3 on,
				// the method gives up, so there are at most four attempts.
				if (count == 0) {
					DataFacade.OnLastModifyImpl lastModify = new DataFacade.OnLastModifyImpl(true);
					try {
						Requester.requestStringGet(filename, lastModify, 4, CONNECTION_TIMEOUT);
						String newFilename = createNewUrl(Requester.getBaseUrl(), filename);

						return getImageFromServer(imageUrl, newFilename, count + 1);
					} catch (Exception e1) {
						L.e(e1);
					}
				}

				if (count >= 3) {
					return false;
				}

				L.e("error ImageCacheClient", e);

				// Switches to the reserve host unless the URL is already on it.
				String host = filename.startsWith(Requester.getReserveHost()) ? Requester
						.getBaseHost() : Requester.getReserveHost();

				String newFilename;
				try {
					newFilename = createNewUrl(host, filename);
					return getImageFromServer(imageUrl, newFilename, count + 1);
				} catch (URISyntaxException e1) {
					L.e();
				}
			} catch (Exception e) {
				L.e("error ImageCacheClient", e);
				if (imageFile != null) {
					imageFile.delete();
				}
			} finally {
				closeQuietly(bos, fOut, is);
			}
		}
		return result;
	}

	private static void closeQuietly(Closeable... streams) {
		for (Closeable c : streams) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Replaces everything up to and including the authority with host, keeping the path and query.
	 * host must therefore carry the scheme.
	 */
	private String createNewUrl(String host, String filename) throws URISyntaxException {
		String url;
		URI uri = new URI(filename);
		url = uri.getAuthority();
		url = host + filename.substring(filename.indexOf(url) + url.length());
		return url;
	}

	/**
	 * Сохраняет файл картинки в кеш. Перед добавлением файла проверяет размер кеша, если он выше CACHE_SIZE, то
	 * часть файлов кэша удаляется.
	 * 
	 * @param imgPath
	 *            путь к файлу
	 * @param bitmap
	 *            сам файл с картинкой
	 * @return true, если файл удалось добавить в кеш
	 */
	private synchronized boolean saveToSD(String imgPath, Bitmap bitmap) {
		if (mCachePath == null)
			return false;

		try {
			if (mCurrentCacheSize > CACHE_SIZE) {
				removeOldImages(mCurrentCacheSize - (CACHE_SIZE / 6));
			}
			File imageFile = new File(imgPath);
			imageFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(imageFile);
			// JPEG for opaque bitmaps and PNG for ones with alpha. The name always ends in ".jpg"
			// either way.
			Bitmap.CompressFormat didit = !bitmap.hasAlpha() ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG;
			bitmap.compress(didit, IMAGE_COMPRESS_QUALITY, fOut);
			fOut.close();
			mCurrentCacheSize += imageFile.length();
			return true;
		} catch (IOException e) {
			L.e("error ImageCacheClient", e);
		}

		return false;
	}

	/**
	 * Генерирует случайное имя файла для кэша
	 * 
	 * @return уникальный для кэша путь к файлу
	 */
	private String getRandomFileName() {
		String filename = mCachePath + UUID.randomUUID().toString();
		// Appends "_" until the name does not collide with an existing file.
		while (fileExist(filename + CURRENT_COMPRESS_FORMAT)) {
			filename = filename + "_";
		}
		return filename + CURRENT_COMPRESS_FORMAT;
	}

	private boolean fileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * По url картинки генерирует путь к файлу
	 * 
	 * @param key
	 *            url картинки
	 * @return путь к файлу
	 */
	private String toImageName(String key) {
		// "/", ":", "." and "-" all become "_", so keys differing only in these characters share
		// one file.
		key = key.replace("/", "_").replace(":", "_").replace(".", "_").replace("-", "_");
		return mCachePath + key + CURRENT_COMPRESS_FORMAT;
	}

	/**
	 * Определяет размер кэша
	 * 
	 * @return размер кэша в байтах
	 */
	private long getCacheSize() {
		File[] files = new File(mCachePath).listFiles();

		long size = 0;
		if (files != null) {
			for (File f : files)
				if (f.isFile())
					size += f.length();
		}

		return size;
	}

	/**
	 * Очищает файловый кэш
	 */
	public void eraseCache() {
		File[] files = new File(mCachePath).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				long sizeToSubtract = f.length(); // если файл не удалось удалить - оставляем в нашей статистики - вот такие зануды
				if (f.delete()) {
					synchronized (this) {
						mCurrentCacheSize -= sizeToSubtract;
					}
				}
			}
		}
	}

	/**
	 * удаляет старые картинки из кэша
	 * 
	 * @param bytesToDelete
	 *            Количество байт, которое нужно удалить
	 */
	public void removeOldImages(long bytesToDelete) {
		File[] files = new File(mCachePath).listFiles();
		long deletedSize = 0;

		if (files != null) {
			// Files are removed in listFiles order, which is not guaranteed. The loop stops once
			// bytesToDelete is reached.
			for (File file : files) {

				long sizeToSubtract = file.length(); // если файл не удалось удалить - оставляем в нашей статистики - вот такие зануды
				if (file.delete()) {
					deletedSize += sizeToSubtract;
				}

				if (deletedSize >= bytesToDelete) {
					break;
				}
			}
		}

		// Clamped at 0 so the counter never goes negative.
		mCurrentCacheSize = deletedSize <= mCurrentCacheSize ? mCurrentCacheSize - deletedSize
				: 0;
	}
}
