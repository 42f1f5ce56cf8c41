/*
 * Shows every known client as a row view and lets the user toggle each client's microphone and
 * hearer state, rename it or take its picture, and start or stop local receiving and sending. When
 * the bound service connects, onConnected registers clientObserver on the client manager and
 * builds the ChooseWorkflow. Observer updates run on new threads and either set up one row again
 * or reload the whole list. Each edit fetches the manager's ClientConfig by IP, changes it, calls
 * forceUpdate and then refreshes the row. Row setup always goes through ClientViewLoaderThread, so
 * widget changes happen on the UI thread.
 */
package info.soltaro.advancedAudioStream;

import app.common.dialog.alert.MessageDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.client.ClientException;
import app.audio.client.ClientManager2;
import app.audio.client.Communicator;
import app.audio.client.MessageType;
import app.audio.client.ServiceWorker;

import app.core.ChooseWorkflow;
import app.core.ChooseWorkflowThread;
import app.core.ClientConfig;
import app.core.DisplayMultipleDevicesThread;
import app.core.NotReadyException;
import app.core.ServiceBoundActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Displays the clients, lets the user change their settings and starts or stops receiving and sending.
 */
public class HandleClientsActivity extends ServiceBoundActivity {
	/**
	 * IPs the user swiped away. The set is created in onCreate and is null before then, and
	 * observer threads read it as well as the UI thread.
	 */
	public Set<String> ignoredClientIds;
	/**
	 * IP of the client whose picture button was tapped last. onActivityResult carries no client
	 * id, so applyCapturedImage looks the client up by this value.
	 */
	public String selectedClientId;

	/**
	 * Request code for the camera intent; onActivityResult handles only results that carry it.
	 */
	public int imageRequestCode = 3;
	public boolean cameraPending;

	public String logTag = "HandleClientsActivity";

	public Bitmap capturedImage;

	/**
	 * Local receive and send state. Each button press calls stop or start on clientWorkflow and
	 * then flips the flag.
	 */
	public boolean receiving = false;
	public boolean sending = false;

	/**
	 * Row view for each client IP, filled by displayClients. updateClient uses it to decide
	 * between re-running one row's setup and reloading everything. It is read from observer
	 * threads as well as the UI thread.
	 */
	public Map<String, View> clientViews = new ConcurrentHashMap<>();

	/**
	 * Called by the client manager. A null message means reload all clients; otherwise the message
	 * is a Communicator whose type selects the action.
	 */
	public Observer clientObserver = new Observer() {
		@Override
		public void update(final Observable o, final Object message) {
			Log.d(logTag, "update from clientManager");
			// The work runs on a new thread, so update returns at once. refreshClients and
			// startClientViewSetup start their own threads for the view work.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (message == null) {
						Log.d(logTag, "refreshAll");
						refreshClients();
					} else {
						Communicator com = (Communicator) message;

						// An ImageC message starts ShowImageActivity.
						if (com.getMessageType() == MessageType.ImageC) {
							Log.d(logTag, "newImage");
							showImageActivity();
						}
						if (com.getMessageType() == MessageType.ClientConfigC) {
							Log.d(logTag, "changed or new config");
							ClientConfig clientConfigUpdate = (ClientConfig) message;

							// A client that already has a row only gets that row set up again. An
							// unknown client goes to updateClient, which reloads the list. A null
							// config also lands here, and updateClient ignores it.
							if (clientConfigUpdate != null && clientViews.containsKey(clientConfigUpdate.ip)) {
								Log.d(logTag, "changed config");
								View clientView = clientViews.get(clientConfigUpdate.ip);
								startClientViewSetup(clientConfigUpdate, clientView);
							} else {
								Log.d(logTag, "new config");
								updateClient(clientConfigUpdate);
							}
						}
					}
				}
			}).start();
		}
	};

	/**
	 * Null until onConnected builds it, and null again after onConnectionLost. The send and
	 * receive buttons only show a toast while it is null.
	 */
	public ChooseWorkflow clientWorkflow;

	/**
	 * Size last passed to displayClients.
	 */
	public int displayWidth = 0;
	public int displayHeight = 0;

	/**
	 * Row background colours. displayClients applies them in sequence, so the disabled colour
	 * beats the own-client colour, which beats the even/odd stripe.
	 */
	public int disabledColor = Color.parseColor("#ff3333");

	public int evenRowColor = Color.parseColor("#e6f0ff");
	public int oddRowColor = Color.parseColor("#b3d1ff");
	public int ownClientColor = Color.parseColor("#0066ff");

	/**
	 * This is invoked when a client device has been taken out of list.
	 *
	 * @param activity the activity showing the client
	 * @param clientId IP of client to be ignored.
	 */
	public static void addIgnoredClient(HandleClientsActivity activity, String clientId) {
		// The ignored set is read only in refreshClients, so the change takes effect when that
		// method rebuilds the filtered client map.
		activity.ignoredClientIds.add(clientId);
		activity.refreshClients();
	}

	/**
	 * Shows the microphone icon for client.isMicrophoneOn and installs a click handler that writes
	 * the opposite value to the manager's copy of the client. The icon changes at once in the
	 * click; updateClient then sets up the row again, so the next click toggles back.
	 */
	public final void setupMicrophoneButton(final ClientConfig client, final View clientView) {
		//set microphone picture depending on micState
		final ImageButton button = clientView.findViewById(R.id.client_microphone_picture);
		if (client.isMicrophoneOn) {
			button.setImageResource(R.drawable.microfon_on);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					//change picture
					button.setImageResource(R.drawable.microfon_off);

					//change Client Microphone value in ClientConfig
					Log.i(logTag, "Set mic off");
					ClientConfig clientConfigCM = null;
					try {
						// The manager's current ClientConfig is fetched by IP instead of using the
						// captured client, which is the one the row was built from. If the client
						// no longer exists, the ClientException triggers a full reload.
						clientConfigCM = getClientManager().getClientByUuid(client.ip);
						clientConfigCM.setMicrophoneOn(false);
						clientConfigCM.onConnected();
						// Every edit in this class calls forceUpdate on the manager before the row
						// is refreshed.
						getClientManager().forceUpdate(clientConfigCM);
						updateClient(clientConfigCM);
					} catch (NotReadyException e) {
						Log.e(logTag, "handleClientMicrofon setOnClickListener getClientManagerFromService not ready.");
					} catch (ClientException ex) {
						Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
						refreshClients();
					}
				}
			});
		} else {
			button.setImageResource(R.drawable.microfon_off);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//change picture
					button.setImageResource(R.drawable.microfon_on);

					//change Client Microphone value in ClientConfig
					Log.i(logTag, "Set mic on");
					ClientConfig clientConfigCM = null;
					try {
						clientConfigCM = getClientManager().getClientByUuid(client.ip);
						clientConfigCM.onConnected();
						clientConfigCM.setMicrophoneOn(true);
						clientConfigCM.onConnected();
						getClientManager().forceUpdate(clientConfigCM);
						updateClient(clientConfigCM);
					} catch (NotReadyException e) {
						Log.e(logTag, "handleClientMicrofon microfon_off getClientManagerFromService not ready.");
					} catch (ClientException ex) {
						Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
						refreshClients();
					}
				}
			});
		}
	}

	/**
	 * Shows the display name followed by client.akku as a percent, e.g. "Kitchen - 85%", and sets
	 * a background when isReady. Clicking the name opens a dialog for choosing a new name.
	 */
	public final void setupNameView(final ClientConfig client, final View clientView) {
		final TextView clientName = clientView.findViewById(R.id.client_nameText);
		if (client.isReady) {
			clientName.setBackgroundResource(R.drawable.you_151415);
		}
		clientName.setText(client.getDisplayName() + " - " + client.akku + "%");

		final HandleClientsActivity activity = this;

		clientName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater layoutInflaterName = LayoutInflater.from(activity);
				View choosePromptView = layoutInflaterName.inflate(R.layout.choose_a_name, null);
				AlertDialog.Builder alertDialogBuilderName = new AlertDialog.Builder(activity);
				alertDialogBuilderName.setView(choosePromptView);
				final EditText insertName = choosePromptView.findViewById(R.id.insertName);
				// A default name is appended in brackets; for example, display name "Tablet" with
				// default "Phone" puts "Tablet(Phone)" in the edit box.
				String defaultNamePart = "";
				if (client.defaultName != null) {
					defaultNamePart = "(" + client.defaultName + ")";
				}
				insertName.setText(client.getDisplayName() + defaultNamePart);

				// The dialog is not cancelable, so it closes only through Ok or Cancel.
				alertDialogBuilderName.setCancelable(false)
							.setPositiveButton(R.string.Ok_for_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int Id) {

									ClientConfig clientConfigCM = null;
									try {
										clientConfigCM = getClientManager().getClientByUuid(client.ip);
										// The typed text is stored as the chosen name, and the box
										// is then reset to the client's resulting name field.
										clientConfigCM.setChosenName(insertName.getText().toString());
										insertName.setText(clientConfigCM.name);
										getClientManager().forceUpdate(clientConfigCM);

										refreshClient(HandleClientsActivity.this, clientConfigCM);

									} catch (NotReadyException e) {
										Log.e(logTag, "clientName.setOnClickListener getClientManagerFromService not ready");
									} catch (ClientException ex) {
										Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
										refreshClients();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int Id) {
									dialog.cancel();
								}
							});

				AlertDialog nameDialog = alertDialogBuilderName.create();
				nameDialog.show();
			}
		});
	}

	/**
	 * Builds the map of visible clients from the local client (getMyself) plus every managed
	 * client, skipping ignored IPs. A managed client with the same IP as the local one replaces it
	 * in the map. With zero visible clients nothing happens, one starts ChooseWorkflowThread, and
	 * two or more start DisplayMultipleDevicesThread with the map. If the manager is not ready,
	 * the service is bound again.
	 */
	public final void refreshClients() {
		try {
			ClientManager2 cm = getClientManager();
			Map<String, ClientConfig> clients = cm.getClients();
			// remove ignored

			Map<String, ClientConfig> newClients = new ConcurrentHashMap<>();
			ClientConfig myself;

			myself = cm.getMyself();

			if (!ignoredClientIds.contains(myself.ip)) {
				newClients.put(myself.ip, myself);
			}

			for (Map.Entry<String, ClientConfig> entry : clients.entrySet()) {
				if (!ignoredClientIds.contains(entry.getKey())) {
					newClients.put(entry.getKey(), entry.getValue());
				}
			}

			// Example: with the local client and two others, swiping one away leaves two entries,
			// so the multi-device display still runs; swiping away two leaves one and switches to
			// ChooseWorkflowThread.
			if (newClients.size() == 0) {
				return;

			} else if (newClients.size() == 1) {
				ChooseWorkflowThread chooseWorkflowThread = new ChooseWorkflowThread(this);
				chooseWorkflowThread.start();

				//display all clients
			} else {
				new DisplayMultipleDevicesThread(
						this,
						this,
						newClients).start();
			}

		} catch (NotReadyException e) {
			Log.e(logTag, "Could not get client manager TODO: How to handle");
			bindService();
		}
	}

	/**
	 * Asks for the camera permission and, if it is granted, lets the user take a picture.
	 */
	public final void requestCameraImage() {
		// If permission is missing, the system request is started and the toast is shown right
		// away, and the camera is not opened on this call. The user has to tap the picture again
		// after granting.
		boolean cameraIsReady = false;
		//Check for Permissions
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA}, 0);
		} else {
			cameraIsReady = true;
		}

		if (cameraIsReady) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// resolveActivity returns null when no installed app handles image capture; in that
			// case nothing happens.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, imageRequestCode);
			}
		} else {
			Toast.makeText(this, R.string.You_need_to_give_the_App_the_permission_to_use_camera, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Here the clients are displayed in a clean way.
	 *
	 * @param width                           width
	 * @param height                          height
	 * @param activeClients                   all active/ ready clients
	 * @param container                       a linear layout, containing the ClientConfigs(Columns).
	 */
	public void displayClients(int width, int height, Map<String, ClientConfig> activeClients, LinearLayout container) {

		// Callers must pass a non-empty map, because the width is divided by its size and an empty
		// map throws ArithmeticException.
		Log.d(logTag, "displayWithWidthHeigth width: " + width + ", height: " + height);
		displayWidth = width;
		displayHeight = height;

		// Each row gets an equal share of the width; for example, width 1080 with 3 clients gives
		// 360 per row.
		final int widthToUse = width / activeClients.size();
		container.setMinimumWidth(width);
		container.setMinimumHeight(height);

		int i = 0;
		/**
		 * Here the clients are displayed with views and attributes.
		 */
		final List<View> views = new ArrayList();
		for (Map.Entry<String, ClientConfig> clientById : activeClients.entrySet()) {
			final ClientConfig client = clientById.getValue();
			final ConstraintLayout clientView = (ConstraintLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.client, null, false);
			// Setup runs on its own thread and posts to the UI thread, so it may finish after the
			// colours below are set. The setup runnable also applies the disabled colour for
			// unavailable clients.
			startClientViewSetup(client, clientView);
			clientView.setMinimumHeight(height);
			clientView.setMinimumWidth(widthToUse);
			clientViews.put(client.ip, clientView);
			try {
				// Colours are applied in sequence, and the last match stays. Index 0 gets
				// evenRowColor and index 1 gets oddRowColor. A ready client then gets
				// ownClientColor, and an unavailable one gets disabledColor over everything.
				if (i % 2 == 0) {
					clientView.setBackgroundColor(evenRowColor);
				}
				if (i % 2 == 1) {
					clientView.setBackgroundColor(oddRowColor);
				}
				if (client.isReady) {
					clientView.setBackgroundColor(ownClientColor);
				}
				if (!client.available) {
					clientView.setBackgroundColor(disabledColor);
				}
			} catch (IllegalArgumentException ex) {
				Log.e(logTag, "Colour could not be set.");
			}
			views.add(clientView);
			i++;
		}

		final int heightToUse = height;
		// Rows are attached to the container only from the UI thread; this thread just posts that
		// work.
		new Thread() {
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (View v : views) {
							container.addView(v);
							// The rows were inflated without a parent, so getLayoutParams returns
							// null until addView. The size is therefore set only after the view is
							// added.
							v.getLayoutParams().width = widthToUse;
							v.getLayoutParams().height = heightToUse;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Null configs are ignored. A client with a row has that row set up again; any other client
	 * causes a full reload, which is how new clients appear.
	 */
	public final void updateClient(ClientConfig clientConfigUpdate) {
		if (clientConfigUpdate == null) {
			return;
		}
		if (clientViews.containsKey(clientConfigUpdate.ip)) {
			startClientViewSetup(clientConfigUpdate, clientViews.get(clientConfigUpdate.ip));
		} else {
			refreshClients();
		}
	}

	/**
	 * Updates the view of the given client or reloads all clients if it is not shown yet.
	 *
	 * @param activity           the activity showing the client
	 * @param clientConfigUpdate the changed client
	 */
	public static void refreshClient(HandleClientsActivity activity, ClientConfig clientConfigUpdate) {
		activity.updateClient(clientConfigUpdate);
	}

	/**
	 * Every row setup goes through ClientViewLoaderThread, so this may be called from any thread;
	 * the view work itself runs later on the UI thread.
	 */
	public final void startClientViewSetup(ClientConfig client, View clientView) {
		new ClientViewLoaderThread(this, client, clientView).start();
	}

	/**
	 * Uses the same toggle pattern as the microphone button, but it is driven by client.isActive()
	 * and writes the new value through setHearer before refreshing the row via refreshClient.
	 */
	public final void setupHeadphoneButton(final ClientConfig client, View clientView) {
		final ImageButton button = clientView.findViewById(R.id.clientHeadphonePicture);

		if (client.isActive()) {
			button.setImageResource(R.drawable.headphone_on);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//change picture
					button.setImageResource(R.drawable.headphone_off);

					ClientConfig clientConfigCM = null;
					try {
						clientConfigCM = getClientManager().getClientByUuid(client.ip);
						//change client hearer status on manager
						clientConfigCM.setHearer(false);
						getClientManager().forceUpdate(clientConfigCM);
						refreshClient(HandleClientsActivity.this, clientConfigCM);
					} catch (NotReadyException e) {
						Log.e(logTag, "handleClientHeadset getClientManagerFromService not ready.");
					} catch (ClientException ex) {
						Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
						refreshClients();
					}
				}
			});
		} else {
			button.setImageResource(R.drawable.headphone_off);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//change picture
					button.setImageResource(R.drawable.headphone_on);

					ClientConfig clientConfigCM = null;
					try {
						clientConfigCM = getClientManager().getClientByUuid(client.ip);
						//change Hearer value in candidate
						clientConfigCM.setHearer(true);
						getClientManager().forceUpdate(clientConfigCM);
						refreshClient(HandleClientsActivity.this, clientConfigCM);
					} catch (NotReadyException e) {
						Log.e(logTag, "handleClientHeadset else getClientManagerFromService not ready.");
					} catch (ClientException ex) {
						Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
						refreshClients();
					}
				}
			});
		}
	}

	/**
	 * Starts receiving or stops it.
	 *
	 * @param v The clicked button, which triggered this event. Reference to the imagebutton
	 */
	public void buttonReceivingPressed(View v) {
		Log.d(logTag, "Button receiving received.");
		// Until onConnected has created clientWorkflow, the press only shows a toast. Otherwise
		// the icon shows the new state and the flag flips after the workflow call: false leads to
		// startReceiving, the on icon and receiving true.
		if (clientWorkflow == null) {
			Toast.makeText(this, R.string.Not_yet_ready_try_again, Toast.LENGTH_SHORT).show();
			return;
		}
		if (receiving) {
			Log.d(logTag, "Button: stopReceiving.");
			// The button is found by id here, while buttonSendingPressed uses the clicked view v.
			ImageButton thisButton = findViewById(R.id.imgButtonStartReceiving); //receiving button
			thisButton.setImageResource(R.drawable.headphone_off);
			clientWorkflow.stopReceiving();
		} else {
			Log.d(logTag, "Button: startReceiving.");
			ImageButton thisButton = findViewById(R.id.imgButtonStartReceiving); //receiving button
			thisButton.setImageResource(R.drawable.headphone_on);
			clientWorkflow.startReceiving();
		}
		receiving = !receiving; //invert the variable.
	}

	/**
	 * Starts sending or stops it.
	 *
	 * @param v The clicked button, which triggered this event. Reference to the imagebutton
	 */
	public void buttonSendingPressed(View v) {
		Log.d(logTag, "Button sending received.");
		if (clientWorkflow == null) {
			Toast.makeText(this, R.string.Not_yet_ready_try_again, Toast.LENGTH_SHORT).show();
			return;
		}
		ImageButton thisButton = (ImageButton) v; //Button pressed
		if (sending) {
			//Already running. Stop it.
			Log.d(logTag, "I was sending, therefore I stop now.");
			//change picture
			thisButton.setImageResource(R.drawable.microfon_off);
			clientWorkflow.stopSending();
		} else {
			//Not running yet. Start now.
			Log.d(logTag, "I start sending.");
			//change picture
			thisButton.setImageResource(R.drawable.microfon_on);
			clientWorkflow.startSending();
		}
		sending = !sending; //invert the variable.
	}

	@Override
	public void onConnectionLost() {
		MessageDialog.show(getString(R.string.Service_died_alert), this);
		// Clearing the workflow makes both action buttons show the not-ready toast until
		// onConnected runs again.
		clientWorkflow = null;
	}

	@Override
	public void onConnected() {
		Log.d(logTag, "onServiceReady");
		// A camera result that arrived while unbound is applied now that the manager can be
		// reached.
		if (imagePending) {
			applyCapturedImage();
		}
		ClientManager2 cm = null;
		try {
			cm = getClientManager();
		} catch (NotReadyException e) {
			Log.e(logTag, "onServiceReady getClientManagerFromService not ready");
			return;
		}
		// onPause removes the observer again. While it is registered, manager changes reach this
		// activity.
		cm.addObserver(clientObserver);
		Log.d(logTag, "Observer to client added");

		// A repeated connect is only logged; the old workflow is replaced by a new one below.
		if (clientWorkflow != null) {
			Log.e(logTag, "m_chooseWorkflow was already set. This means the service reconnected?");
		}

		clientWorkflow = new ChooseWorkflow(cm, ((ServiceWorker) service).getWorkflow());
		refreshClients();
	}

	public final void showImageActivity() {
		startActivity(new Intent(this, ShowImageActivity.class));
	}





/* #######################   Handle picture related stuff ################### */

	/**
	 * Sets the image of the client, if it has one, and sets the event handler to take a new one.
	 */
	public final void setupPictureButton(final ClientConfig client, View clientView) {

		//set picture from camera, sets onClickListener to the pictureButton
		final ImageButton button = clientView.findViewById(R.id.client_picture);
		// Without a picture, the button keeps the image it already has.
		if (client.getPicture() != null) {
			button.setImageBitmap(client.getPicture());
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Records which client the next camera result belongs to.
				selectedClientId = client.ip;
				requestCameraImage();
			}
		});
	}

	/**
	 * Set while a captured image still has to be stored. applyCapturedImage clears it only after
	 * the client lookup succeeds, so a NotReadyException leaves it set for onConnected to retry.
	 */
	public boolean imagePending = false;

	/**
	 * Applies a new captured image by the user on the corresponding candidate.
	 */
	public final void applyCapturedImage() {
		ClientConfig clientConfigCM;
		try {
			clientConfigCM = getClientManager().getClientByUuid(selectedClientId);
			clientConfigCM.setPicture(capturedImage);
			imagePending = false;
			clientManager.forceUpdate(clientConfigCM);
			updateClient(clientConfigCM);
		} catch (NotReadyException e) {
			Log.e(logTag, "setImageToConfig getClientManagerFromService not ready");
		} catch (ClientException ex) {
			Log.e(logTag, "ClientDoesNotExists" + ex.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera result with RESULT_OK and extras is used; a cancelled capture leaves
		// capturedImage and imagePending unchanged.
		if (requestCode == imageRequestCode) {
			if (resultCode == RESULT_OK) {
				//successful image taking
				Bundle extras = data.getExtras();
				if (extras == null) {
					return;
				}
				capturedImage = (Bitmap) extras.get("data");
				imagePending = true;
				// When not bound, onConnected applies the image later because imagePending is
				// true.
				if (isBound) {
					applyCapturedImage();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The set must exist before the first refreshClients, which onConnected triggers. The
		// window flag keeps the screen on while this activity is shown.
		ignoredClientIds = ConcurrentHashMap.newKeySet();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		try {
			// Stops observer updates while paused. If the manager cannot be reached, the exception
			// is ignored and the observer stays registered.
			getClientManager().deleteObserver(clientObserver);
			Log.d(logTag, "disconnect observer");
		} catch (NotReadyException e) {
			// ignore
		}
		super.onPause();
	}
}
