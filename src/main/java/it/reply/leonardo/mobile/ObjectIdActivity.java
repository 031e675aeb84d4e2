/*
 * Builds an image-plus-metadata form whose result is a PDF shown in an external viewer. The user
 * picks a photo through a gallery/camera chooser and picks up to three classification lists
 * through TreeNodeActivity. Their replies arrive in onActivityResult and update shared state: uri,
 * bitmap, the list fields and objectIdBean. The generate button asks for a file name, copies the
 * text fields into objectIdBean and starts CreateObjId, which uploads the JPEG-compressed bitmap
 * as a multipart request and returns the response stream. OpenPDFClass writes that stream to
 * external storage under the chosen name, continueOpenPDF opens it, and returning from the viewer
 * finishes the activity.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.BitmapHelper;
import it.reply.leonardo.mobile.model.ObjectIdBean;
import it.reply.leonardo.mobile.model.TreeNodeBean;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class ObjectIdActivity extends AbstractLeonardoActivity {

	/**
	 * Both tags hold the same text; CLASS_TAG is used for the result log and TAG for the onDestroy
	 * log.
	 */
	private static String CLASS_TAG = "ObjectIdActivity";
	
	private static final String TAG = "ObjectIdActivity";

	private ImageView selectedImage;
	
	private Button btn_generateObjId;
	
	private RelativeLayout rowCenterTypeObj;
	private RelativeLayout rowCenterMaterial;
	private RelativeLayout rowCenterTecniche;
	private RelativeLayout tableRowTopSelectImage;
	
	private TextView txt_view_oggetto;
	private TextView txt_view_materiale;
	private TextView txt_view_tecnica;
	/**
	 * The parent layouts and their params are cached so that onActivityResult can reapply them
	 * after changing a row's content.
	 */
	private RelativeLayout layout_oggetto;
	private RelativeLayout.LayoutParams param_oggetto;
	private RelativeLayout layout_materiale;
	private RelativeLayout.LayoutParams param_materiale;
	private RelativeLayout layout_tecnica;
	private RelativeLayout.LayoutParams param_tecnica;
	private RelativeLayout layout_image;
	private RelativeLayout.LayoutParams param_image;
	
	/**
	 * Request code for the PDF viewer. onActivityResult finishes the activity only when this code
	 * comes back; all other codes go through the result-code switch.
	 */
	private static int REQUEST_PDF_VIEW_CODE = 210;
	
	private Activity activity;
	/**
	 * Source of the chosen image. It is kept in saved state and used by CreateObjId to look up the
	 * MIME type, so it must be set whenever bitmap is.
	 */
	private Uri uri;
	/**
	 * Decoded preview of uri; this is what gets compressed and uploaded, not the original file.
	 */
	private Bitmap bitmap = null;
	/**
	 * Temporary upload copy written by CreateObjId on its background thread and deleted when the
	 * request ends.
	 */
	private File tempfile;

	private EditText editAltezza;
	private EditText editLunghezza;
	private EditText editLarghezza;
	private EditText editDiametro;
	private EditText editDataPeriodo;
	private EditText editTitolo;
	private EditText editAutore;
	private EditText editInscription;
	private EditText editDistinzione;
	private EditText editCultural;
	private EditText editDescription;
	/**
	 * Set just before TreeNodeActivity is launched and read when its result arrives, to decide
	 * which list and summary receive the selection.
	 */
	private TreeNodeBean.SearchType searchType = null;
	/**
	 * Field of the name dialog; OpenPDFClass reads it again later to build the PDF path, so it
	 * must still hold the name when the download finishes.
	 */
	private EditText nameFile;

	/**
	 * Last selections from the picker, sent back as JSON when the picker is reopened so it starts
	 * from them.
	 */
	private ArrayList<TreeNodeBean> listTecnicheId;
	private ArrayList<TreeNodeBean> listObjectId;
	private ArrayList<TreeNodeBean> listMaterialId;

	private ObjectIdBean objectIdBean;
	private CreateObjId loader;
	
	private AlertDialog alertDialog;
	private Context context;
	
	/**
	 * Fixed camera output path. Each capture overwrites the same file, and onActivityResult falls
	 * back to it when the chooser returns no Uri.
	 */
	protected String _path = Environment.getExternalStorageDirectory()+ "/leonardo/tempImage.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.object_id_view);
		context = this;
		activity = this;
		initialize(context);
		RelativeLayout homeButton = (RelativeLayout) findViewById(R.id.objectIdButton);
		enableDisableView(homeButton, false);
		
		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.objectIdHome);
		
		// Starts as an empty bean. Picker results fill its type, material and technique strings,
		// and the text fields are copied in at generate time.
		objectIdBean = new ObjectIdBean();
		selectedImage = (ImageView) findViewById(R.id.img_selectImg);
		
		txt_view_oggetto = (TextView) findViewById(R.id.riepTipoOgg);
		// Each summary row's parent and params are kept so the row can be given its params again
		// after its text changes, which makes it lay out anew.
		layout_oggetto = (RelativeLayout) txt_view_oggetto.getParent();
		param_oggetto = (RelativeLayout.LayoutParams) layout_oggetto.getLayoutParams();
		
		txt_view_materiale = (TextView) findViewById(R.id.riepMaterial);
		layout_materiale = (RelativeLayout) txt_view_materiale.getParent();
		param_materiale = (RelativeLayout.LayoutParams) layout_materiale.getLayoutParams();
		
		txt_view_tecnica = (TextView) findViewById(R.id.riepTecnica);
		layout_tecnica = (RelativeLayout) txt_view_tecnica.getParent();
		param_tecnica = (RelativeLayout.LayoutParams) layout_tecnica.getLayoutParams();
		
		layout_image = (RelativeLayout) selectedImage.getParent();
		param_image = (RelativeLayout.LayoutParams) layout_image.getLayoutParams();
				
		tableRowTopSelectImage = (RelativeLayout) findViewById(R.id.tableRowTopSelectImage);
		tableRowTopSelectImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// The folder is created first because the camera writes its picture to _path
				// inside it.
				File f = new File(Environment.getExternalStorageDirectory()+"/leonardo");
				if(!f.exists()){
					f.mkdirs();
				}
				File file = new File(_path);
				Uri outputFileUri = Uri.fromFile( file );
				
				Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );
				
				// With EXTRA_OUTPUT the camera saves to the file instead of returning a Uri, which
				// is why the result handler checks _path when no Uri comes back.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				cameraIntent.putExtra(Intent.EXTRA_TITLE, "Camera");

				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");

				// The gallery request is the chooser's main intent and the camera is added as an
				// extra initial entry, so both appear in one list. The request code is 1, but the
				// result is dispatched by RESULT_OK.
				Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.selectImage));
				// Add the camera options.
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });

				startActivityForResult(chooser, 1);
	
			}
			
		});
		
		
		rowCenterTypeObj = (RelativeLayout) findViewById(R.id.rowCenterTypeObj);
		rowCenterTypeObj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// searchType must be set before the picker starts, because its result carries only
				// the list and not which picker produced it.
				searchType = TreeNodeBean.SearchType.OBJECT;
				// This spinner stays up until the picker answers with result code 60 or 10.
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				
				Intent i = new Intent(context, TreeNodeActivity.class);
				
				// Any earlier selection is passed as JSON so the picker can show it; with no
				// selection the extra is omitted.
				if(listObjectId != null && !listObjectId.isEmpty())
				{
					String listSelected = JsonUtils.toJson(listObjectId);
					
					i.putExtra("listSelected", listSelected);
				}
				
				i.putExtra("searchType", TreeNodeBean.SearchType.OBJECT);
				i.putExtra("descPadre", getString(R.string.typeObj));
				// Object type allows a single choice; the material and technique pickers below
				// pass false.
				i.putExtra("isSingle", true);
				startActivityForResult(i, 60);
				
			}
		});
		
		
		
		rowCenterMaterial = (RelativeLayout) findViewById(R.id.rowCenterMaterial);
		rowCenterMaterial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchType = TreeNodeBean.SearchType.MATERIAL;
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				
				Intent i = new Intent(context, TreeNodeActivity.class);
				
				if(listMaterialId != null && !listMaterialId.isEmpty())
				{
					String listSelected = JsonUtils.toJson(listMaterialId);
					
					i.putExtra("listSelected", listSelected);
				}
				
				i.putExtra("searchType", TreeNodeBean.SearchType.MATERIAL);
				i.putExtra("descPadre", getString(R.string.material));
				i.putExtra("isSingle", false);
				startActivityForResult(i, 60);
				
			}
		});
		
		
		
		rowCenterTecniche = (RelativeLayout) findViewById(R.id.rowCenterTecnica);
		rowCenterTecniche.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchType = TreeNodeBean.SearchType.TECNICA;
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				
				Intent i = new Intent(context, TreeNodeActivity.class);
				
				if(listTecnicheId != null && !listTecnicheId.isEmpty())
				{
					String listSelected = JsonUtils.toJson(listTecnicheId);
					
					i.putExtra("listSelected", listSelected);
				}
				
				i.putExtra("searchType", TreeNodeBean.SearchType.TECNICA);
				i.putExtra("descPadre", getString(R.string.tecnica));
				i.putExtra("isSingle", false);
				startActivityForResult(i, 60);
				
				
			}
		});
		
		btn_generateObjId = (Button) findViewById(R.id.btn_generateObjId);
		btn_generateObjId.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both the Uri and the decoded bitmap are required: the Uri gives the MIME type
				// and the bitmap gives the uploaded bytes.
				if(uri != null && bitmap != null){
					
					alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle(context.getString(R.string.insertFileName));

					TextView myMsg = new TextView(context);
					myMsg.setText(getString(R.string.insertFileName));
					LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
					lastTxtParams.setMargins(0, 20, 0, 20);
					myMsg.setTextColor(context.getResources().getColor(R.color.white));
					myMsg.setTextSize(20f);
					myMsg.setLayoutParams(lastTxtParams);
					myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					
					LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					editParams.width = 80;

					nameFile = new EditText(context);
					nameFile.setGravity(Gravity.CENTER_HORIZONTAL);
					nameFile.setLayoutParams(editParams);
					
					nameFile.addTextChangedListener(new TextWatcher(){

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Keeps OK enabled only while the name is non-empty, so an empty file
							// name cannot start the upload from the button.
							if(nameFile.getText().length() > 0){
								alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}
							else{
								alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}
						}
						
					});
					alertDialog.setView(myMsg);
					alertDialog.setView(nameFile);
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					
				    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				       
				        	// A second guard against an empty name before any work starts.
				        	if(nameFile != null && nameFile.getText() != null && !(nameFile.getText().toString()).equals("")){
				        		
				        		// The name dialog is closed before the spinner appears; the
				        		// spinner is cancelled later by the PDF step or by the error
				        		// dialog.
				        		dialog.cancel();
				        		progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
						        
						        loader = new CreateObjId();
						        // The text fields are copied only now, at confirm time, so edits
						        // made after picking lists are included.
						        objectIdBean.setAltezza(editAltezza.getText().toString());
						        objectIdBean.setLunghezza(editLunghezza.getText().toString());
						        objectIdBean.setLarghezza(editLarghezza.getText().toString());
						        objectIdBean.setDiametro(editDiametro.getText().toString());
						        objectIdBean.setIscrizioni(editInscription.getText().toString());
						        objectIdBean.setTitolo(editTitolo.getText().toString());
						        objectIdBean.setPeriodo(editDataPeriodo.getText().toString());
						        objectIdBean.setAutore(editAutore.getText().toString());
						        objectIdBean.setCatalogazioni(editDistinzione.getText().toString());
						        objectIdBean.setAmbito(editCultural.getText().toString());
						        objectIdBean.setDesc(editDescription.getText().toString());
						        // The task takes the bean and file name as untyped parameters, and
						        // doInBackground casts them back in this order.
						        loader.execute(objectIdBean, nameFile.getText().toString());
				        	}
				        }
				    });

				    alertDialog.show();
				    
				    // The button exists only after show(), so it is disabled here rather than
				    // before. A non-empty title then pre-fills the name and re-enables it.
				    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				    if(editTitolo != null && editTitolo.getText() != null && !(editTitolo.getText().toString()).equals("")){
				    	nameFile.setText(editTitolo.getText().toString());
				    	alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				    }
				}
				else
				{
					Utils.showDialog(activity, context, getString(R.string.selectImageObb), false);
				}
			}
		});
		
		editAltezza = (EditText) findViewById(R.id.editAltezza);
		editLunghezza = (EditText) findViewById(R.id.editLunghezza);
		editLarghezza = (EditText) findViewById(R.id.editLarghezza);
		editDiametro = (EditText) findViewById(R.id.editDiametro);
		editInscription = (EditText) findViewById(R.id.editInscription);
		editDistinzione = (EditText) findViewById(R.id.editDistinzione);
		editTitolo = (EditText) findViewById(R.id.editTitolo);
		editDataPeriodo = (EditText) findViewById(R.id.editDataPeriodo);
		editAutore = (EditText) findViewById(R.id.editAutore);
		editCultural = (EditText) findViewById(R.id.editCultural);
		editDescription = (EditText) findViewById(R.id.editDescription);		
		
	}
	
	@Override
	protected void onDestroy(){

		Utils.LogCatMessageError(TAG, "onDestroy");
		// Dismissing here keeps a spinner from outliving the destroyed window.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	 super.onRestoreInstanceState(savedInstanceState);
	 
	 // Only the summary texts, Uri, bean and search type are read back here; the picker list
	 // fields are not part of this bundle.
	 txt_view_oggetto.setText(savedInstanceState.getString("oggetto_text"));
	 txt_view_materiale.setText(savedInstanceState.getString("materiale_text"));
	 txt_view_tecnica.setText(savedInstanceState.getString("tecnica_text"));
	 uri = savedInstanceState.getParcelable("uri");

	 // The bitmap is too large for the saved state, so the preview is decoded again from the URI.
	 try {
		 bitmap = uri == null ? null : BitmapHelper.decodeFile(getContentResolver().openInputStream(uri), 512, 512, true);
	 } catch (FileNotFoundException e) {
		 e.printStackTrace();
	 }
	 if(bitmap != null)
	 {
		 selectedImage.setImageBitmap(bitmap);
		 layout_image = (RelativeLayout) selectedImage.getParent();
		 param_image = (RelativeLayout.LayoutParams) layout_image.getLayoutParams();
		 layout_image.setLayoutParams(param_image);
	 }
	 
	 // The bean from the bundle replaces the one made in onCreate, keeping the picker strings
	 // already set on it.
	 objectIdBean = savedInstanceState.getParcelable("bean");
	 // searchType is restored so that a picker result arriving after recreation still reaches the
	 // right summary.
	 searchType = (TreeNodeBean.SearchType) savedInstanceState.getSerializable("searchType");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	 super.onSaveInstanceState(outState);
	 outState.putString("oggetto_text", txt_view_oggetto.getText().toString() );
	 outState.putString("materiale_text", txt_view_materiale.getText().toString() );
	 outState.putString("tecnica_text", txt_view_tecnica.getText().toString() );
	 outState.putParcelable("uri", uri);
	 outState.putParcelable("bean", objectIdBean);
	 outState.putSerializable("searchType", searchType);
	}
	/**
	 * Opens the written PDF in any app that handles application/pdf. It uses the viewer request
	 * code, so returning from the viewer finishes this screen.
	 */
	public void continueOpenPDF(File file){

	    Uri path = Uri.fromFile(file);
	    Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);

	    pdfOpenintent.setDataAndType(path, "application/pdf");
	    pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    try 
	    {
	        startActivityForResult(pdfOpenintent, REQUEST_PDF_VIEW_CODE);
	    } 
	    catch (ActivityNotFoundException e) 
	    {
	        // With no viewer installed, only a toast is shown and the activity stays open.
	        Toast.makeText(ObjectIdActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
	    }
	    // The spinner started at upload time ends here whether or not a viewer was found.
	    if(progressDialog != null)
	    	progressDialog.cancel();
	}
	/**
	 * Hands the server response to a background task that writes it to disk before it is viewed.
	 */
	public void openPdf(InputStream streamReturn){
		
		OpenPDFClass loader = new OpenPDFClass();
	    loader.execute(streamReturn);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = false;
		
		// Back closes the side menu if it is open. Otherwise it leaves at once when the form is
		// empty and asks for confirmation when anything was entered.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(isExpanded)
			{
				openCloseLateralMenu();
			}
			
			else
			{
				if(checkField())
				{
					finish();
				}
				else
				{
					Utils.confirmDialog(activity, context, getString(R.string.exitObjId), true);
				}
			}
			
		} 
		else 
		{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		// For the back key this stays false even when the key was handled; other keys return the
		// superclass result.
		return consumed;
	}
	
	/**
	 * Returns true only when nothing has been entered: no image Uri, every edit field empty and
	 * all three summary texts empty. The first non-empty item returns false.
	 */
	private boolean checkField() {
		if(uri != null)
			return false;
		
		if(!(editAltezza.getText().toString()).equals(""))
			return false;
		if(!(editLunghezza.getText().toString()).equals(""))
			return false;
		if(!(editLarghezza.getText().toString()).equals(""))
			return false;
		if(!(editDiametro.getText().toString()).equals(""))
			return false;
		if(!(editInscription.getText().toString()).equals(""))
			return false;
		if(!(editDistinzione.getText().toString()).equals(""))
			return false;
		if(!(editTitolo.getText().toString()).equals(""))
			return false;
		if(!(editDataPeriodo.getText().toString()).equals(""))
			return false;
		if(!(editAutore.getText().toString()).equals(""))
			return false;
		if(!(editCultural.getText().toString()).equals(""))
			return false;
		if(!(editDescription.getText().toString()).equals(""))
			return false;
		// The summaries are looked up by id again; they are the same views held in the txt_view
		// fields.
		if(!(((TextView) findViewById(R.id.riepTipoOgg)).getText().toString()).equals(""))
			return false;
		if(!(((TextView) findViewById(R.id.riepMaterial)).getText().toString()).equals(""))
			return false;
		if(!(((TextView) findViewById(R.id.riepTecnica)).getText().toString()).equals(""))
			return false;
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Utils.LogCatMessage(CLASS_TAG, "REQUEST CODE: " + requestCode + 
									   " RESULT CODE: " + resultCode);
		// The viewer's return ends the screen. Every other reply is dispatched by result code
		// alone, so picker and image replies are told apart by 60 and RESULT_OK.
		if(requestCode == REQUEST_PDF_VIEW_CODE)
			finish();
		else{
			switch(resultCode)
			{ 
				 	// Result code 10 ends the picker spinner and shows the data-loading error.
				 	case 10:
				 		if(progressDialog != null)
								progressDialog.cancel();
				            Utils.showDialog(activity, context, getString(R.string.errorGetAnagrafiche), false);
				            break;
		
				 	case RESULT_OK:
					      
				 		// Cleared first so that a failed lookup leaves no stale Uri from an
				 		// earlier pick.
				 		uri = null;
					    // Gallery picks return a Uri in data. A camera capture written through
					    // EXTRA_OUTPUT does not, so the fixed _path file is used if it exists.
					    if (data != null && data.getData() != null) {	    	
					    	uri = data.getData();	
					    } 
					    else 
					    {			    	
					    	File f = new File(_path);
					    	if(f.exists())
					    	{	
					    		uri = Uri.fromFile(f);
					    	}
					    }
					    // When nothing was chosen, the old bitmap stays in place but uri is null,
					    // so the generate button will refuse to run.
					    if(uri == null)
					    	break;

					    try 
					    {
					    	uri = Uri.parse(uri.toString());

						    // The preview is decoded from the content stream with the 512
						    // arguments; a missing file only logs the exception.
						    bitmap = BitmapHelper.decodeFile(
						    		getContentResolver().openInputStream(uri),
									512,
									512,
									true);
						    
							selectedImage.setImageBitmap(bitmap);
							layout_image = (RelativeLayout) selectedImage.getParent();
							param_image = (RelativeLayout.LayoutParams) layout_image.getLayoutParams();
							// Reapplying the same params requests a new layout, so the row resizes
							// to the new image.
							layout_image.setLayoutParams(param_image);
					    } 
					    catch (FileNotFoundException e) 
					    {
							e.printStackTrace();
						}
					    break;
					case 60:
						
						// The picker returns its selection as JSON under listSelected.
						if(data.getExtras() != null){
							
							String listSelected = data.getExtras().getString("listSelected");
							
							String desc = "";
							ArrayList<TreeNodeBean> listBean = (ArrayList<TreeNodeBean>) JsonUtils.toTreeNodeList(listSelected);
									
							for (TreeNodeBean treeNode : listBean) {
								// Descriptions are joined with a trailing separator: a selection
								// of A and B gives "A , B , ", and an empty list gives an empty
								// string.
								desc += treeNode.getDescrizione() + " , ";
							}
							
							// searchType, set when the picker was opened, chooses which list, bean
							// field and summary get the result.
							switch (searchType) {
							case OBJECT:
								listObjectId = listBean;
								objectIdBean.setTipoOggetto(desc);
								txt_view_oggetto.setText(desc);
								layout_oggetto.setLayoutParams(param_oggetto);
								break;
							case MATERIAL:
								listMaterialId = listBean;
								objectIdBean.setMateriali(desc);
								txt_view_materiale.setText(desc);
								layout_materiale.setLayoutParams(param_materiale);
								break;
							case TECNICA:
								listTecnicheId = listBean;
								objectIdBean.setTecniche(desc);
								txt_view_tecnica.setText(desc);
								layout_tecnica.setLayoutParams(param_tecnica);
								break;

							default:
								break;
							}	
						}
						// The spinner shown when the picker was opened is cancelled here, whether
						// or not extras came back.
						if(progressDialog != null)
							progressDialog.cancel();
					    break;
					case 100://RISULTATO RICARICA
						ricaricaIntent();
						break;
			}
		}
	}
	/**
	 * Shown when the upload or the PDF write yields null; OK cancels both the spinner and this
	 * dialog.
	 */
	public void showErrorDialog()
	{
	    new AlertDialog.Builder(this)
	    .setTitle("Servizio non disponibile")
	    .setMessage("Si è verificato un errore tecnico durante la generazione dell'Object-ID, riprovare più tardi.")
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 

	        	if(progressDialog != null)
	        		progressDialog.cancel();
			 	dialog.cancel();
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
	}
	/**
	 * Runs the upload off the main thread. params[0] is the bean and params[1] the file name, and
	 * the result is the response stream, or null on any failure.
	 */
	class CreateObjId extends AsyncTask<Object, ObjectIdBean, InputStream>{

          protected InputStream doInBackground(Object... params) {
        	  
       		ObjectIdBean objectIdBean = (ObjectIdBean) params[0]; 
       		String fileName = (String) params[1];
       		InputStream streamReturn = null;
        	  
				try {
						
					ContentResolver cR = getContentResolver();
	
			    	// The part's declared type comes from the resolver for the source Uri, with
			    	// image/jpg used when it has none.
			    	String mime = cR.getType(uri);
			    	
		    		if(mime == null || "".equals(mime)){
			    		StringBuffer mimeBuffer = new StringBuffer("");
			    		mimeBuffer.append("image/");
			    		mimeBuffer.append("jpg");
			    		mime =  mimeBuffer.toString();
			    	}
			    	
			    	ByteArrayOutputStream s=new ByteArrayOutputStream();
					if(bitmap != null)
					{
						// The bitmap is re-encoded as JPEG at quality 100, so the upload sends
						// this preview and not the original file.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,s);
					}
						
					byte[] bytesReturn = s.toByteArray();
					if(bytesReturn != null)
					{
						// The bytes go to a temp file because FileBody sends a file; the user's
						// chosen name becomes the part's file name.
						tempfile = File.createTempFile("tmpImage", ".jpg");
				
						MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			    		tempfile = Utils.copybyteInFile(tempfile, bytesReturn);
			    	  
			    		FileBody fileBody = new FileBody(tempfile, fileName, mime, null);
						 
			    		reqEntity.addPart("files", fileBody);
			    		
			    		// Any exception while building or sending the request is logged and leaves
			    		// streamReturn null.
			    		streamReturn = LeonardoPublicClient.getInstance(context).createObjectId(reqEntity, objectIdBean);
						}
					}
					 catch (Exception e) {
						e.printStackTrace();
					}
				finally{
					// The temp file is removed in every outcome; if delete fails, it is marked for
					// removal when the VM exits.
					try {
						if(tempfile != null)
						{
							if(!tempfile.delete()){
								tempfile.deleteOnExit();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
				return streamReturn;
        		
          }

          protected void onPostExecute(InputStream result) {
        	 
        	  // A null stream means the upload failed. Otherwise the stream goes to OpenPDFClass
        	  // and the spinner stays up.
        	  if(result == null)
        		  showErrorDialog();
        	  else{
        		  openPdf(result);	
	              this.cancel(false);	
        	  }        	  
          } 
    }
	   
	/**
	 * Writes the response stream to external storage as leonardo/<name>.pdf, using the name still
	 * in the dialog field, and returns that File or null.
	 */
	final class OpenPDFClass  extends AsyncTask<Object, ObjectIdBean, File>{

        @Override
        protected File doInBackground(Object... params) {
        	
        	File f = new File(Environment.getExternalStorageDirectory()+"/leonardo/"+nameFile.getText()+".pdf");
        	InputStream is = (InputStream) params[0];

        	try {
        		// A null return from copyStreamInFile, or an exception, is treated as failure.
        		if(Utils.copyStreamInFile(Environment.getExternalStorageDirectory()+"/leonardo/"+nameFile.getText()+".pdf", is) == null)
        			f = null;
			} catch (Exception e) {
				e.printStackTrace();
				f = null;
			}	
        	
        	// A failed copy gives null, so the user gets the error dialog instead of the viewer.
        	return f;
        }

        /**
         * Failure shows the error dialog; success opens the viewer.
         */
        protected void onPostExecute(File result) {
        	if(result == null)
        		showErrorDialog();
        	else
        		continueOpenPDF(result);
        } 
  }
}
