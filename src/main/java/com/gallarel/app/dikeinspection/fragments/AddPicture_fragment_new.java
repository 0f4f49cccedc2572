/*
 * Lets the user fill picture slots, each with a name and description, for the current observation
 * and saves them to the Observation_pictures table. addChildLayout inflates and numbers each slot.
 * Tapping a slot records its number, text and image view in fields and opens a camera-or-gallery
 * dialog; onActivityResult then shows the returned image and keeps a pending model in picturelist
 * under that number. Save copies each slot's current text into those models and writes them on a
 * background thread, updating or inserting rows linked to the newest DikeRecord; a Handler then
 * raises event 7 on the host. When AppData marks the observation as having pictures, the stored
 * ones are loaded and shown instead of an empty slot.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrinix.dikeinspection.AppData;
import com.belrinix.dikeinspection.R;
import com.github.mrengineer13.snackbar.SnackBar;
import com.gallarel.app.dikeinspection.asynctasks.LoadObservationPictureTask;
import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.interfaces.AsyncTaskCallbacks;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;
import com.gallarel.app.dikeinspection.model.ObservationPicturesModel;
import com.gallarel.app.dikeinspection.util.Base64Converter;
import com.gallarel.app.dikeinspection.util.BitmapConverter;
import com.gallarel.app.dikeinspection.util.BitmapDownsampler;
import com.gallarel.app.dikeinspection.util.DialogClass;
import com.gallarel.app.dikeinspection.util.ImagePathRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AddPicture_fragment_new extends Fragment {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they must
	 * differ so gallery and camera results can be told apart.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CAMERA_REQUEST = 2;

	private boolean isLastPictureTaken = false;
	/**
	 * Slot number of the tapped slot; set on tap, then read when the result arrives and used as
	 * the picturelist key.
	 */
	private int picture_Id;
	private LayoutInflater inflater;
	private LinearLayout llPictureLayout;

	/**
	 * Name and description read from the tapped slot; savePicture turns null into empty text and
	 * clears both after use.
	 */
	private String picturename;
	private String picturedesc;
	private FragmentCallbacks callback;
	/**
	 * Image view of the tapped slot, filled in onActivityResult. It is static, so every instance
	 * of this fragment shares one value.
	 */
	private static ImageView ivImage;
	private ArrayList<Boolean> isPictureSet;
	private SnackBar mSnackBar;
	private Button btnSave, btnAddMore;
	private ProgressDialog pd;
	private LinearLayout llButtonContainer;
	/**
	 * Highest slot number in use; addChildLayout increments it to number each new slot.
	 */
	private int observation_pic_count = 0;
	private int remaining_pic_count = 0;

	/**
	 * Pending pictures chosen in this session, keyed by slot number. Pictures loaded from the
	 * database are shown but never put here, so save writes only newly chosen ones.
	 */
	private HashMap<Integer, ObservationPicturesModel> picturelist;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picture_layout, null);
		// Kept because addChildLayout inflates slots later, on taps and after the async load
		// finishes.
		this.inflater = inflater;
		init(v);
		listener(v);
		return v;
	}

	private void listener(View v) {
		v.findViewById(R.id.picture_btnTakeanother).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// remaining_pic_count is the number of slots shown. It goes up in
						// addChildLayout and down when a slot is removed.
						if (remaining_pic_count < 3) {
							addChildLayout(false, null, null, null);
						} else {
							DialogClass
									.createAlertDialog(
											getActivity(),
											"Sorry!",
											"Max limit for taking pictures is reached.",
											"OK");
						}
					}
				});

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Save Button is Pressed");
				save();

			}
		});
	}

	private void updateIsPictureTakenHashMap() {
		AppData.IsPictureTaken.put("camera" + AppData.observation_number,
				"yes");

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentCallbacks) activity;
	}

	private void init(View v) {
		picturelist = new HashMap<Integer, ObservationPicturesModel>();
		btnSave = (Button) v.findViewById(R.id.picture_save);
		btnAddMore = (Button) v.findViewById(R.id.picture_btnTakeanother);
		isPictureSet = new ArrayList<Boolean>();

		llButtonContainer = (LinearLayout) v
				.findViewById(R.id.llButtons_Picture_Layout);
		llPictureLayout = (LinearLayout) v.findViewById(R.id.picture_layout);

		System.out.println("Checking if any picture is Taken : "
				+ AppData.IsPictureTaken.toString());

		// saveAllImages writes yes under this key for the observation, so a saved observation
		// reopens with its pictures; the null check keeps equals from running on a missing key.
		if (AppData.IsPictureTaken.get("camera" + AppData.observation_number) != null
				&& AppData.IsPictureTaken.get(
						"camera" + AppData.observation_number).equals("yes")) {
			System.out.println("Has some images to display");
			displayClickedImages();
			showButtons();
		} else {
			System.out.println("Has no images to display");
			addChildLayout(false, null, null, null);
		}
	}

	private void addChildLayout(boolean clicked, Bitmap bm, String name,
			String desc) {

		// Slot numbers start at 1, and a new slot takes the number above the highest in use. Each
		// tag stores the slot number, which becomes the picturelist key and the picture_id column.
		// Slot 1 has no remove button, so at least that slot always stays.
		observation_pic_count++;
		remaining_pic_count++;

		final LinearLayout llChild = (LinearLayout) inflater.inflate(
				R.layout.picture_child_layout, null);
		llPictureLayout.addView(llChild);
		llChild.requestFocus();

		final LinearLayout llTakePicture = (LinearLayout) llChild
				.findViewById(R.id.llTakePicture);
		llTakePicture.setTag(observation_pic_count);

		final LinearLayout llCross = (LinearLayout) llChild
				.findViewById(R.id.ll_cross);
		llCross.setTag(observation_pic_count);
		if (observation_pic_count == 1) {
			llCross.setVisibility(View.GONE);
		}

		final EditText etPictureName = (EditText) llChild
				.findViewById(R.id.picture_etName);
		final EditText etDescription = (EditText) llChild
				.findViewById(R.id.picture_etDescription);
		final ImageView ivPicture = (ImageView) llChild
				.findViewById(R.id.image);
		// True only when a stored picture is shown; new slots start empty.
		if (clicked == true) {
			etPictureName.setText(name);
			etDescription.setText(desc);
			ivPicture.setImageBitmap(bm);
		}

		llTakePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are set after the dialog is shown but before any result can arrive,
				// because onActivityResult runs later and reads picture_Id, the text and ivImage.
				setPicture();
				picturename = etPictureName.getText().toString();
				picturedesc = etDescription.getText().toString();
				picture_Id = (Integer) llTakePicture.getTag();
				ivImage = ivPicture;
				llChild.setClickable(true);

			}
		});

		llCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The other slots keep their numbers. Only removing the highest-numbered slot
				// lowers the highest number in use, so no number is given to two slots.
				if ((Integer) llCross.getTag() == observation_pic_count) {
					observation_pic_count--;
				}
				llPictureLayout.removeView(llChild);
				remaining_pic_count--;
				// Removes both the stored row and the pending in-memory picture. The Integer tag
				// unboxes, so this one-argument call reaches the map-removal overload.
				deletePicture(String.valueOf(AppData.observation_number),
						String.valueOf(llCross.getTag()));
				deletePicture((Integer) llCross.getTag());
			}
		});

		etPictureName.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					picturename = etPictureName.getText().toString();

				}

			}
		});

		etDescription.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					picturedesc = etDescription.getText().toString();
				}
			}
		});

	}

	/**
	 * Drops the pending picture for a slot; a slot with none leaves the map unchanged.
	 */
	protected void deletePicture(int picture_id) {
		if (picturelist != null) {
			picturelist.remove(picture_id);
		}
	}

	private void setPicture() {
		final CharSequence[] items = { "Take Photo", "Choose from Gallery",
				"Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int item) {
				// Items are matched by their label text, so renaming an item needs the same change
				// in its branch.
				if (items[item].equals("Take Photo")) {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA_REQUEST);
					dialog.dismiss();
				} else if (items[item].equals("Choose from Gallery")) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dialog.dismiss();
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out
				.println("ENTERED IN ONACTIVITY RESULT : AddPicture_fragment_new");
		// A cancelled pick falls through with no change; data carries the picked Uri, so it must
		// not be null.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			// Resolves the content Uri to a file path through the MediaStore DATA column.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// An item kept elsewhere, as by a cloud provider, has no file path to read.
			if (picturePath == null) {
				DialogClass.createAlertDialog(getActivity(), "Sorry!",
						"This picture could not be read. Please choose another one.", "OK");
				return;
			}

			File finalFile = new File(picturePath);

			System.out.println("Gallery : Returned Picture Name : "
					+ finalFile.getName() + " Picture Size : "
					+ finalFile.length() / 1024);

			// The shown image is decoded with the view's current width and height as targets,
			// while savePicture decodes the file again at 320 by 480 for the stored copy.
			ivImage.setImageBitmap(null);
			ivImage.setImageBitmap(BitmapDownsampler
					.decodeSampledBitmapFromPath(finalFile.getAbsolutePath(),
							ivImage.getWidth(), ivImage.getHeight()));

			savePicture(finalFile);

			// The button row appears once slot 1 gets a picture; init shows it at start only when
			// stored pictures exist.
			if (picture_Id == 1) {
				showButtons();
			}
			// Set after each chosen picture and reset to false once saveAllImages has written
			// them.
			AppData.isPictureTaken = true;
		} else if (requestCode == CAMERA_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			// Without an output Uri the camera returns only a small bitmap in the data extra. It
			// is passed to ImagePathRetriever for a Uri, which is then resolved to a path, so both
			// branches hand savePicture a File.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			Uri tempUri = ImagePathRetriever
					.getImageUri(getActivity(), photo);
			File finalFile = new File(
					ImagePathRetriever.getRealPathFromURI(tempUri,
							getActivity()));

			System.out.println("Camera : Returned Picture Name : "
					+ finalFile.getName());

			ivImage.setImageBitmap(null);
			ivImage.setImageBitmap(BitmapDownsampler
					.decodeSampledBitmapFromPath(finalFile.getAbsolutePath(),
							ivImage.getWidth(), ivImage.getHeight()));

			savePicture(finalFile);

			if (picture_Id == 1) {
				showButtons();
			}
			AppData.isPictureTaken = true;
		}
	}

	private void savePicture(File imagefile) {
		if (this.picturename == null) {
			this.picturename = "";
		}
		if (this.picturedesc == null) {
			this.picturedesc = "";
		}
		// A retaken picture replaces the slot's earlier entry. The type given for base64 is the
		// file name after its first dot: IMG_12.jpg gives jpg, a.b.png gives b.png, and a name
		// with no dot gives the whole name, since indexOf returns -1.
		picturelist
				.put(this.picture_Id,
						new ObservationPicturesModel.Builder()
								.setPicId(picture_Id)
								.setPicName(picturename)
								.setPicFilePath(imagefile.getAbsolutePath())
								.setPicDesc(picturedesc)
								.setPicBase64(
										Base64Converter
												.convertBitmapToBase64BasedOnType(
														BitmapDownsampler.decodeSampledBitmapFromPath(imagefile.getPath(), 320, 480),
														imagefile.getName()
																.substring(
																		imagefile
																				.getName()
																				.indexOf(
																						".") + 1)))
								.build());
		System.out
				.println("Type of Image : "
						+ imagefile.getName().substring(
								imagefile.getName().indexOf(".") + 1));
		this.picturename = "";
		this.picturedesc = "";
	}

	/**
	 * Links the row to the highest DikeRecord _id. With LIMIT 1 the loop reads at most one row. If
	 * the table is empty, record_id stays 0. A slot that already has a stored row, as a retaken
	 * picture does, replaces that row instead of adding another.
	 */
	private void storeValues(int picture_id, String picturename,
			String picturebase64, String picturedesc, byte[] bytearr) {
		// Called from saveAllImages on the worker thread, so this database work stays off the UI
		// thread.
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		int record_id = 0;
		Cursor cur = dh.rawQuery("SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1",
				null);
		if (cur != null) {
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				record_id = cur.getInt(cur
						.getColumnIndex("_id"));
				Log.v("Record Id of last recorded DikeRecord  :  ", ""
						+ record_id);
				cur.moveToNext();
			}
			cur.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("picture", bytearr);
		cv.put("picturename", picturename);
		cv.put("picturedesc", picturedesc);
		cv.put("picture_id", picture_id);
		// The base64 text goes into the picturePathOnDevice column and the PNG bytes into picture.
		cv.put("picturePathOnDevice", picturebase64);
		cv.put("record_id", record_id);
		cv.put("observation_id", AppData.observation_number);

		if (dh.updateAll("Observation_pictures", cv, "record_id=? AND observation_id=? AND picture_id=?",
				new String[] { String.valueOf(record_id), String.valueOf(AppData.observation_number),
						String.valueOf(picture_id) }) == 0) {
			dh.insert("Observation_pictures", cv);
		}
		// Listed so that a record discarded at sign-off deletes this picture with it.
		if (!AppData.observationPictList.containsKey(AppData.observation_number)) {
			AppData.observationPictList.put(AppData.observation_number, new ArrayList<Integer>());
		}
		// The list is an ArrayList, so saving the same slot again adds its number a second time.
		AppData.observationPictList.get(AppData.observation_number).add(picture_id);

		Log.i("Add Picture Fragment : Picture Information during adding",
				"Observation_number : " + AppData.observation_number
						+ " picture_id : " + picture_id);
	}

	private byte[] getByteArrayFromPic(Bitmap bitmap) {
		// PNG is lossless, so the quality argument 100 does not change the bytes.
		return BitmapConverter.bitmapToByteArray(bitmap,
				Bitmap.CompressFormat.PNG, 100);
	}

	private void deletePicture(String observation_number, String picture_id) {
		Log.i("Add Picture Fragment : Picture Information during deletion",
				"Observation_number : " + observation_number
						+ " picture_id : " + picture_id);
		DatabaseHelper dh = DatabaseHelper.getDataHelper(getActivity());
		dh.openDataBase();
		// Same newest-record lookup as storeValues, so the delete matches the row storeValues
		// would have linked; with no DikeRecord rows, record_id is 0.
		int record_id = 0;
		Cursor cur = dh.rawQuery("SELECT _id FROM DikeRecord ORDER BY _id DESC LIMIT 1",
				null);
		if (cur != null) {
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				record_id = cur.getInt(cur
						.getColumnIndex("_id"));
				Log.v("Record Id of last recorded DikeRecord  :  ", ""
						+ record_id);
				cur.moveToNext();
			}
			cur.close();
		}
		// Runs on the UI thread when a slot is removed; a slot that was never saved matches no
		// row.
		dh.deleteData("Observation_pictures",
				"record_id=? AND observation_id=? AND picture_id=?",
				new String[] {
						String.valueOf(record_id), observation_number,
						picture_id });
	}

	private void displayClickedImages() {
		// The listener is set on the task class before execute, so it is in place before the task
		// can finish. onFailed does nothing, so a failed load leaves no slot on screen.
		LoadObservationPictureTask.setTaskCompleteListener(new AsyncTaskCallbacks() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T result) {
				ArrayList<ObservationPicturesModel> images = (ArrayList<ObservationPicturesModel>) result;
				displayPictures(images.size(), images);

			}

			@Override
			public void onFailed() {
			}
		});
		// Arguments go in as strings, record id first and then observation number.
		new LoadObservationPictureTask(getActivity())
				.execute(new String[] {
						String.valueOf(AppData.currentRecordId),
						String.valueOf(AppData.observation_number) });

		Log.i("Add Picture Fragment : Picture Information during displaying images",
				"Observation_number : " + AppData.observation_number
						+ " record_id : " + AppData.currentRecordId);
	}

	protected void displayPictures(int size,
			ArrayList<ObservationPicturesModel> arrayList) {
		// Each stored picture keeps the slot number it was saved under, and a new slot takes the
		// number above the highest of them.
		int highest = 0;
		for (int i = 0; i < size; i++) {
			observation_pic_count = arrayList.get(i).getPictureId() - 1;
			addChildLayout(true, arrayList.get(i).getBm(), arrayList.get(i)
					.getName(), arrayList.get(i).getDesc());
			highest = Math.max(highest, observation_pic_count);
		}
		observation_pic_count = highest;
	}

	public boolean isValid(EditText etName, EditText etDesc) {
		String strValidationMessage = null;
		boolean isValidationSuccess;
		// The name is checked before the description, so only the first empty field is focused and
		// reported; text made only of spaces counts as empty.
		if (etName.getText().toString().trim().equals("")) {
			isValidationSuccess = false;
			strValidationMessage = "Please enter picture name";
			etName.requestFocus();
		} else if (etDesc.getText().toString().trim().equals("")) {
			isValidationSuccess = false;
			strValidationMessage = "Please provide picture description";
			etDesc.requestFocus();
		} else {
			isValidationSuccess = true;
		}
		if (!isValidationSuccess) {
			showSnackbar(strValidationMessage,
					R.color.sb__snack_alert_bkgnd, "Close");
		}
		return isValidationSuccess;
	}

	@SuppressWarnings("deprecation")
	private void showSnackbar(String content, int colcode,
			String bt_msg) {
		// PERMANENT_SNACK stays on screen until its action is tapped, which clears it.
		this.mSnackBar = new SnackBar.Builder(getActivity())
				.withOnClickListener(new SnackBar.OnMessageClickListener() {
					public void onMessageClick(Parcelable token) {
						mSnackBar.clear();
					}
				}).withActionMessage(bt_msg).withMessage(content)
				.withTextColorId(R.color.light_gray).withSnackBarHeight(120)
				.withBackgroundColorId(colcode).withDuration(SnackBar.PERMANENT_SNACK).show();
	}

	// Runs on the UI thread once the background save has finished
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only save's worker thread sends message 0, after saveAllImages returns; event 7 is
			// raised only when a progress dialog exists.
			if (msg.what == 0) {
				if (pd != null) {
					pd.dismiss();
					callback.onEventGenerated(7, null);
				}
			}
		}
	};

	public void save() {
		// Each pending picture takes the name and description its slot shows now, also when they
		// were typed after the picture was chosen.
		for (int i = 0; i < llPictureLayout.getChildCount(); i++) {
			View slot = llPictureLayout.getChildAt(i);
			// Tags are Integer slot numbers, so the lookup matches picturelist keys; a slot with
			// no chosen picture gives null and is skipped.
			ObservationPicturesModel picture = picturelist.get(slot.findViewById(R.id.llTakePicture).getTag());
			if (picture != null) {
				picturelist.put(picture.getPictureId(), new ObservationPicturesModel.Builder()
						.setPicId(picture.getPictureId())
						.setPicName(((EditText) slot.findViewById(R.id.picture_etName)).getText().toString())
						.setPicDesc(((EditText) slot.findViewById(R.id.picture_etDescription)).getText().toString())
						.setPicFilePath(picture.getPictureFilePath())
						.setPicBase64(picture.getPictureBase64()).build());
			}
		}
		// The dialog is shown on the UI thread before the worker starts, and the worker reports
		// completion through handler.
		pd = ProgressDialog.show(getActivity(), "", "Saving Images....");
		new Thread(new Runnable() {

			@Override
			public void run() {
				saveAllImages();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	public void saveAllImages() {
		// Marks the observation first, so init loads the stored pictures when this screen opens
		// again for it.
		updateIsPictureTakenHashMap();
		// Works on a copy of the values; their order does not matter because each row is keyed by
		// its slot number.
		ArrayList<ObservationPicturesModel> pictures = new ArrayList<ObservationPicturesModel>(
				picturelist.values());
		for (int i = 0; i < pictures.size(); i++) {
			ObservationPicturesModel picture = pictures.get(i);
			storeValues(
					picture.getPictureId(),
					picture.getName(),
					picture.getPictureBase64(),
					picture.getDesc(),
					getByteArrayFromPic(BitmapDownsampler
							.decodeSampledBitmapFromPath(picture.getPictureFilePath(),
									320, 480)));
		}
		pd.dismiss();
		AppData.isPictureTaken = false;
		
	}

	public void clearAllImages() {
		// Empties only the pending in-memory pictures; stored rows stay.
		picturelist.clear();
	}

	private void showButtons() {
		llButtonContainer.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	private void hideButtons() {
		llButtonContainer.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Raises event 10 on the host each time the fragment resumes.
		callback.onEventGenerated(10, null);
		
	}
}
