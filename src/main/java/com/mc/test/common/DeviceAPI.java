/*
 * Exposes a static facade that test scripts use to drive remote lab devices by MCD id. initialize
 * logs in to the access server, builds the DataAccess and EnsembleManager and installs them in
 * GlobalContext; later calls resolve the device with getDevice and delegate to
 * com.mc.api.device.Device. Per-device default helpers for keys, text, images and scripts come
 * from the *HelperAPI classes, and the methods that fetch such a default remove it again before
 * returning. Shared static state holds the credentials, listener wrappers, video sessions, the
 * loaded project with its class loader, and the status of the last resource or script run.
 * initialize must run before any device call, and initializeProject before executeAction or
 * waitForState, because those resolve names against the project and load classes through its
 * loader. Many methods are synchronized on the class object, so those calls run one at a time even
 * when they target different devices.
 */
package com.mc.test.common;

import com.mc.api.action.Action;
import com.mc.api.action.helper.ActionHelper;
import com.mc.api.common.GlobalContext;
import com.mc.api.device.DeviceStatus;
import com.mc.api.device.callback.DeviceAudioListener;
import com.mc.api.device.callback.DeviceImageListener;
import com.mc.api.device.exception.DeviceExecutionException;
import com.mc.api.device.exception.NoSuchDeviceException;
import com.mc.api.device.helper.AudioReferenceHelper;
import com.mc.api.device.helper.DeviceControlHelper;
import com.mc.api.device.helper.HardwareHelper;
import com.mc.api.device.helper.ImageDataHelper;
import com.mc.api.device.helper.ImageReferenceHelper;
import com.mc.api.device.helper.KeyMode;
import com.mc.api.device.helper.SMSHelper;
import com.mc.api.device.helper.TextAdjustContrastHelper;
import com.mc.api.device.helper.TextBackgroundHelper;
import com.mc.api.device.helper.TextBlackWhiteHelper;
import com.mc.api.device.helper.TextForegroundHelper;
import com.mc.api.device.helper.UnlockHelper;
import com.mc.api.device.helper.WaitMatch;
import com.mc.api.project.Project;
import com.mc.api.project.ProjectClassLoader;
import com.mc.api.script.IScriptContext;
import com.mc.api.script.Script;
import com.mc.api.script.ScriptReturn;
import com.mc.api.script.StopInformer;
import com.mc.api.script.exception.AsynchronousUserException;
import com.mc.api.script.exception.ScriptFailureException;
import com.mc.api.script.result.ScriptResult;
import com.mc.api.script.result.ScriptResultStep;
import com.mc.api.state.State;
import com.mc.api.state.StateDetector;
import com.mc.api.state.exception.StateNotFoundException;
import com.mc.api.state.helper.StateHelper;
import com.mc.api.util.NameUtils;
import com.mc.api.util.TextUtils;
import com.mc.api.util.XYPosition;
import com.mc.classic.script.editor.dos.model.resources.ImageResource;
import com.mc.classic.script.editor.dos.model.resources.KeyResource;
import com.mc.classic.script.editor.dos.model.resources.MacroResource;
import com.mc.classic.script.editor.dos.model.resources.Resource;
import com.mc.classic.script.editor.dos.model.resources.TextResource;
import com.mc.classic.script.editor.dos.model.resources.VariableResource;
import com.mc.classic.script.panel.commands.element.HelperWaitImage;
import com.mc.classic.script.panel.commands.element.HelperWaitText;
import com.mc.common.Config;
import com.mc.common.DeviceLockException;
import com.mc.common.ImageUtil;
import com.mc.common.InitialDataLoadException;
import com.mc.common.LicenseCheckException;
import com.mc.common.Log;
import com.mc.common.NetException;
import com.mc.common.audio.util.AudioUtil;
import com.mc.common.cache.CacheManager;
import com.mc.common.crypto.Crypto;
import com.mc.common.crypto.CryptoException;
import com.mc.common.defines.Defines;
import com.mc.common.device_bridge.DeviceImageUtils;
import com.mc.common.device_bridge.Orientation;
import com.mc.common.dos.ResourceFinder;
import com.mc.common.dos.ResourceID;
import com.mc.common.ensemble.DeviceIF;
import com.mc.common.ensemble.EnsembleManager;
import com.mc.common.services.Wrappers;
import com.mc.common.util.BrowserControl;
import com.mc.common.util.product.StaticCustomerModel;
import com.mc.net.NetMessage;
import com.mc.net.NetSession;
import com.mc.net.callback.INetMessageEvent;
import com.mc.netobjects.ApplicationData;
import com.mc.netobjects.BrewDownloadFileResponse;
import com.mc.netobjects.BrewOperationRequest;
import com.mc.netobjects.BrewOperationResponse;
import com.mc.netobjects.DeleteBrewApplication;
import com.mc.netobjects.DeviceDataComplete;
import com.mc.netobjects.DeviceDataRequest;
import com.mc.netobjects.DownloadBrewFile;
import com.mc.netobjects.LoginRequest;
import com.mc.netobjects.ResetDeviceRequest;
import com.mc.netobjects.ResetDeviceResponse;
import com.mc.netobjects.TestScriptLoginConflict;
import com.mc.netobjects.UploadBrewApplication;
import com.mc.netobjects.UploadScheduleResultResponse;
import com.mc.obmodel.DataAccess;
import com.mc.obmodel.Device;
import com.mc.obmodel.DeviceType;
import com.mc.obmodel.ResourceBundle;
import com.mc.obmodel.ResourceInstance;
import com.mc.obmodel.ScriptDevice;
import com.mc.obmodel.Scriptset;
import com.mc.obmodel.comparator.ScriptDeviceAlphaComparator;
import com.mc.script.ScriptGen;
import com.mc.services.ScriptAPIObm;
import com.mc.test.common.exception.BREWApplicationException;
import com.mc.test.common.exception.DeviceNotFoundException;
import com.mc.test.common.exception.InvalidAudioListenerException;
import com.mc.test.common.exception.InvalidImageListenerException;
import com.mc.test.common.exception.InvalidSessionIDException;
import com.mc.test.common.exception.LoginException;
import com.mc.test.common.exception.VideoIsStoppedException;
import com.mc.test.script.ITestCallback;
import com.mc.test.script.ScriptResultRecorder;
import com.mc.test.script.TestManager;
import com.mc.test.script.TestResult;
import com.mc.test.script.TestScript;
import com.mc.ui.framework.components.dialogs.DialogBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Cannot be instantiated and every member is static, so the credentials, listener maps, video
 * sessions, project fields and execution status below are shared by every caller in the JVM.
 */
public class DeviceAPI
{
    public static final int FAILURE_LOCK_DEVICE = 1;

    public static final int ADJUST_CONTRAST = 1;
    public static final int CONVERT_TO_BW = 2;
    public static final int NO_ADJUSTMENT = 0;

    /**
     * Status codes returned by getDeviceStatus. That method picks them by precedence: offline
     * first, then being cleaned, then available, and any other state is reported as in use.
     */
    public static final int DEVICE_AVAILABLE = 1;
    public static final int DEVICE_IN_USE = 2;
    public static final int DEVICE_BEING_CLEANED = 3;
    public static final int DEVICE_OFFLINE = 4;

    /**
     * Orientation aliases. They are not final, and setDeviceOrientation compares its argument
     * against LEFT and RIGHT, so reassigning these fields changes which orientations receive the
     * turn commands.
     */
    public static Orientation VERTICAL = Orientation.CLOSED_VERTICAL;
    public static Orientation LEFT = Orientation.CLOSED_LEFT;
    public static Orientation RIGHT = Orientation.CLOSED_RIGHT;

    /**
     * Each map links the caller's listener to the device-level wrapper built for it.
     * removeImageListener and removeAudioListener need the exact wrapper object to unregister, and
     * this map is the only place it is kept.
     */
    static ConcurrentHashMap<IImageListener, DeviceImageListener> s_imageListeners = new ConcurrentHashMap<IImageListener, DeviceImageListener>();
    static ConcurrentHashMap<IAudioListener, DeviceAudioListener> s_audioListeners = new ConcurrentHashMap<IAudioListener, DeviceAudioListener>();

    /**
     * Recordings keyed by the session id that startVideo returned. stopVideo looks managers up
     * here and leaves them in place, which is how a second stop for the same id can be detected.
     */
    static ConcurrentHashMap<Integer, VideoRecordingManager> s_videoRecordingManagers = new ConcurrentHashMap<Integer, VideoRecordingManager>();
    /**
     * Next session id to hand out. startVideo returns the current value and then increments it, so
     * the first recording gets 1, the second 2, and so on.
     */
    static int s_videoRecordingSessionID = 1;
    /**
     * Chunk size in bytes for the zip read and write loops in uncompressApplicationData and
     * compressDir.
     */
    private static final int TRANSFER_BUFFER = 2048;
    /**
     * Outcome of the last callScript or executeLegacyAction run. getResourceExecutionFailureReason
     * returns the stored reason only while this flag is false.
     */
    private static boolean s_resourceExecutionStatus = false;
    private static String s_resourceExecutionFailureReason = null;
    /**
     * Set by initializeProject. executeAction, waitForState and getClassPath build their lookup
     * paths from this name.
     */
    private static String s_projectName;
    /**
     * Project class loader. executeAction, executeActionWithCompletePath and waitForState install
     * it as the calling thread's context class loader before they look up generated action or
     * state classes.
     */
    private static ProjectClassLoader s_projectLoader;
    /**
     * Project loaded by initializeProject. executeAction pushes its variables into each action
     * helper before the run and reads the values back from the result afterwards.
     */
    private static Project s_project;
    /**
     * Position given to each recorded result step by setResultParameters. It increments once per
     * recorded step on any device and is reset to 0 by initializeProject.
     */
    private static int s_commandPosition = 0;

    // Login credentials; the password is kept encrypted
    private static String s_username = null;
    /**
     * Both fields stay null until initialize or the login dialog fills them. initialize reads the
     * Config values only while both are still null, so after the first call the stored pair wins.
     */
    private static String s_password = null;

    /**
     * Private so the class is used only through its static methods.
     */
    private DeviceAPI()
    {
    }

    /**
     * Shows a modal login form, but only when Config holds no stored encrypted password. The call
     * blocks until the user either logs in, which hides the dialog, or cancels. Cancelling or
     * closing the window ends the whole JVM with System.exit(0). A successful entry writes the
     * username and the encrypted password into s_username and s_password, where the retrying
     * initialize picks them up.
     */
    public static synchronized void launchLoginDialog()
    {
        if (StringUtils.isBlank(Config.get("access.encPassword", "")))
        {
            // Anonymous DialogBase subclass whose instance initializer builds the whole form.
            // Because the dialog is modal, the setVisible(true) call at the end of
            // launchLoginDialog does not return until the dialog is hidden.
            JDialog jd = new DialogBase(null, "Log in to DA HP QTP Add-in", true)
            {
                private static final long serialVersionUID = 1L;
                private final JTextField m_usernameField;
                private final JPasswordField m_passwordField;
                {
                    // Reference to this dialog for use inside the anonymous listeners.
                    final JDialog thisDialog = this;

                    // Prefills the email field with an earlier entry or, if there is none yet,
                    // with the access.uname setting.
                    if (s_username == null)
                    {
                        s_username = Config.get("access.uname", "");
                    }

                    m_usernameField = new JTextField(s_username);
                    m_usernameField.setPreferredSize(new Dimension(280, 22));

                    m_passwordField = new JPasswordField();


                    JButton loginButton = new JButton("Log in");
                    loginButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            String username = m_usernameField.getText();
                            String password = String.valueOf(m_passwordField.getPassword());
                            // Blank input keeps the dialog open with a message box; only a pair
                            // with both fields non-blank is accepted and stored.
                            if (StringUtils.isBlank(username) || StringUtils.isBlank(password))
                            {
                                JOptionPane.showMessageDialog(thisDialog, "Username and password cannot be blank!");
                            }
                            else
                            {
                                s_username = username;
                                try
                                {
                                    // Only the encrypted form is kept, which matches the form of
                                    // the access.encPassword setting that initialize otherwise
                                    // sends in the login request.
                                    s_password = Crypto.encryptString(password);
                                }
                                catch (CryptoException excep)
                                {
                                }

                                // Hiding rather than disposing lets the blocked setVisible(true)
                                // call in launchLoginDialog return, so the recursive initialize
                                // can retry with the new credentials.
                                thisDialog.setVisible(false);
                            }
                        }
                    });

                    JButton cancelButton = new JButton("Cancel");
                    cancelButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Cancel terminates the process instead of returning to initialize, so
                            // no retry follows a cancelled dialog.
                            dispose();
                            System.exit(0);
                        }
                    });


                    // Two-column grid: right-aligned labels followed by fields that stretch to
                    // fill. The email field wraps, so the password label and field form the second
                    // row.
                    JPanel credentialsPanel = new JPanel(new MigLayout("fill", "0[right]5[left, fill]7[left]0", "0[]7[]0"));
                    credentialsPanel.add(new JLabel("Email"));
                    credentialsPanel.add(m_usernameField, "wrap");
                    credentialsPanel.add(new JLabel("Password"));
                    credentialsPanel.add(m_passwordField, "growx");

                    JPanel buttonBar = new JPanel(new MigLayout("fill", "0[left]push[right]0", "0[center]0"));
                    // The left gap pushes Log in toward the right edge. The ok and cancel tags let
                    // MigLayout order the two buttons as a platform button bar.
                    buttonBar.add(loginButton, "gapleft 188, alignx right, tag ok, split 2");
                    buttonBar.add(cancelButton, "tag cancel,wrap");

                    setLayout(new MigLayout("fill", "11[fill]11", "11[]11[]0[]11"));
                    add(credentialsPanel, "wrap");
                    add(buttonBar, "wrap");

                    // Pressing Enter in either field activates Log in.
                    getRootPane().setDefaultButton(loginButton);
                    setResizable(false);

                    // Closing the window from its frame ends the JVM just like Cancel, so there is
                    // no way to leave the dialog without either logging in or exiting.
                    addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent e)
                        {
                            super.windowClosing(e);
                            System.exit(0);
                        }
                    });
                    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    // Sizes the dialog to the preferred sizes set above before it is centered on
                    // the screen.
                    pack();
                    centerInScreen();
                }
            };

            jd.setVisible(true);
        }
    }

    /**
     * Initialize the DeviceAPI. Reads username/password from Config to
     *         log in to the server.
     *
     * @throws LoginException Login exception
     * @throws NetException Login failed
     * @throws LicenseCheckException License check failed
     * @throws InitialDataLoadException Initial data load error
     * @throws Exception Other exception
     */
    public static synchronized void initialize() throws LoginException, Exception
    {
        // Logs in without fetching device data, with a session name taken from the local host name
        // and no devices to lock.
        initialize(false, null, null);
    }


    /**
     *
     * Initialize the DeviceAPI. Reads username/password from Config to
     *         log in to the server.
     *
     * @param fetchDevices Should we initially synch all devices
     * @throws LoginException Login exception
     * @throws NetException Login failed
     * @throws LicenseCheckException License check failed
     * @throws InitialDataLoadException Initial data load error
     * @throws Exception Other exception
     */
    public static synchronized void initialize(boolean fetchDevices) throws LoginException, Exception
    {
        // Same as the full overload with no explicit session name and no devices to lock.
        initialize(fetchDevices, null, null);
    }


    /**
     *
     * Initialize the DeviceAPI. Reads username/password from Config to
     *         log in to the server.
     *
     * @param testName Test session name
     * @param mcdIDs Devices to auto-lock on init
     * @throws LoginException Login exception
     * @throws NetException Login failed
     * @throws LicenseCheckException License check failed
     * @throws InitialDataLoadException Initial data load error
     * @throws DeviceLockException Device lock error
     * @throws Exception Other exception
     */
    public static synchronized void initialize(String testName, int[] mcdIDs) throws LoginException, Exception
    {
        // Locks the listed MCD ids right after login, without fetching all device data first.
        initialize(false, testName, mcdIDs);
    }


    /**
     *
     * Initialize the DeviceAPI. Reads username/password from Config to
     *         log in to the server.
     *
     * @param fetchDevices Should we initially synch all devices
     * @param testName Test session name
     * @param mcdIDs Devices to auto-lock on init
     * @throws LoginException Login exception
     * @throws NetException Login failed
     * @throws LicenseCheckException License check failed
     * @throws InitialDataLoadException Initial data load error
     * @throws DeviceLockException Device lock error
     * @throws Exception Other exception
     */
    public static synchronized void initialize(boolean fetchDevices, String testName, int[] mcdIDs) throws LoginException, NetException, LicenseCheckException, InitialDataLoadException, DeviceLockException, Exception
    {
        // Server address and ports are read from Config. A port of 0 means that setting is absent.
        String accessIP = Config.get("access.ip", "");
        int accessPort = Config.get("access.port", 0);
        int accessSSLPort = Config.get("access.sslPort", 0);

        String username = null;
        String password = null;
        // Config credentials are read only on the first call. After the login dialog or an earlier
        // initialize, the stored pair is reused, so a retry sends what the user typed.
        if (s_username == null && s_password == null)
        {
            username = Config.get("access.uname", "");
            password = Config.get("access.encPassword", "");
            s_username = username;
            s_password = password;
        }
        else
        {
            username = s_username;
            password = s_password;
        }

        // Defaults: take over an existing session for this user and do not use a pooled login,
        // unless Config says otherwise.
        boolean overrideSession = Config.get("api.overrideSession", true);
        boolean pooledLogin = Config.get("api.pooledLogin", false);

        Log.debug3("DeviceAPI", "Intializing data access for " + username + "...");

        // The SSL port is preferred whenever it is positive, and the last argument switches SSL on
        // in exactly that case. For example sslPort 8443 with port 8080 connects to 8443 with SSL,
        // while sslPort 0 connects to 8080 without it.
        DataAccess dataAccess = new DataAccess(accessIP, (accessSSLPort > 0 ? accessSSLPort : accessPort), null, null, null, (accessSSLPort > 0));
        EnsembleManager ensembleManager = new EnsembleManager(dataAccess, true, null);

        // Marks the login as a test script session not tied to a specific script, which is what
        // the -1 script id encodes.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setUsername(username);
        loginRequest.setPassword(password);
        loginRequest.setTestScriptLogin(true);
        loginRequest.setScriptID(-1);
        loginRequest.setOverrideExistingSession(overrideSession);
        loginRequest.setPooledLogin(pooledLogin);

        try
        {
            // The local host name identifies this client in the login request and also serves as
            // the session name when none was given. If the lookup throws, both become Unknown.
            InetAddress hostAddress = InetAddress.getLocalHost();
            loginRequest.setHostname(hostAddress.getHostName());
            if (testName == null)
                testName = hostAddress.getHostName();
        }
        catch (Exception ex)
        {
            loginRequest.setHostname("Unknown");
            if (testName == null)
                testName = "Unknown";
        }
        // Both branches above fill testName when it was null, so at this point it always holds a
        // value and the session name is always sent.
        if (testName != null)
            loginRequest.setTestSessionName(testName);

        dataAccess.setDeviceSessionName(testName);

        dataAccess.setPrintInitialData(true);

        // Without fetchDevices the login asks the server not to send device data; the device data
        // is requested explicitly only in the fetchDevices branch further down.
        if (!fetchDevices)
            loginRequest.setDontLoadDevices(true);

        // A failed load is handled by what Config holds. A stored encrypted password makes it a
        // network error that is thrown; otherwise the user is asked for credentials again.
        boolean loadSuccess = dataAccess.loadInitialData(loginRequest, true);
        if (!loadSuccess)
        {
            if (!StringUtils.isBlank(Config.get("access.encPassword", ""))) // The login dialog opens only without a stored password
            {
                throw new InitialDataLoadException("Network Error: Could not load initial device data.");
            }
            else if (s_username != null || s_password != null) // User has already entered the credentials
            {
                JOptionPane.showMessageDialog(null, "Supplied username password didn't match!");
            }

            // Shut down the failed connection before showing the dialog, because the recursive
            // initialize builds a new DataAccess of its own.
            dataAccess.shutdown();
            launchLoginDialog();
            // The recursion repeats until a login succeeds, the stored-password branch throws, or
            // the user cancels and the JVM exits. The return keeps this failed attempt from
            // continuing with a connection that was just shut down.
            initialize(fetchDevices, testName, mcdIDs); // Retry with the credentials from the login dialog
            return;
        }

        // Pause before initializing the global context
        try
        {
            // Fixed 20-second pause after a successful load, so initialize always takes at least
            // that long once login succeeds. An interrupt only prints the stack trace and
            // continues.
            Thread.sleep(20000);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        // Both statics are populated from the new connection. Later calls reach the DataAccess and
        // the ensemble manager only through GlobalContext.getGlobalContext().
        StaticCustomerModel.initialize(dataAccess);
        GlobalContext.initContext(dataAccess, ensembleManager, false);

        if (fetchDevices)
        {
            // The AtomicReference is both the completion flag and the monitor: the network thread
            // sets it and calls notifyAll, while this thread waits on the same object.
            final AtomicReference<Boolean> deviceDataLoaded = new AtomicReference<Boolean>(false);
            // The listener is registered before the request is sent, so a completion message that
            // arrives quickly cannot be missed.
            dataAccess.getDataNetwork().addQueuedMessageListener(
                new INetMessageEvent()
                {
                    public void netMessageCompleteEvent(NetSession netSession, NetMessage newMessage)
                    {
                        // Another client took over this test script login. The process exits with
                        // status -1 directly from the network callback.
                        TestScriptLoginConflict conflict = TestScriptLoginConflict.factory(newMessage);
                        if (conflict != null)
                        {
                            Log.error("Session overridden by client on " + conflict.getHostname());
                            System.exit(-1);
                        }

                        // The server finished sending device data: set the flag and wake the
                        // thread waiting in initialize.
                        DeviceDataComplete dataComplete = DeviceDataComplete.factory(newMessage);
                        if (dataComplete != null)
                        {
                            synchronized (deviceDataLoaded)
                            {
                                deviceDataLoaded.set(true);
                                deviceDataLoaded.notifyAll();
                            }
                        }
                    }
                }
            );

            DeviceDataRequest request = new DeviceDataRequest();
            request.send(dataAccess.getDataNetwork());

            // Guarded wait: the flag is read again inside the lock, so a notify that lands between
            // the outer check and wait() cannot leave this thread blocked for good.
            while (!deviceDataLoaded.get())
            {
                synchronized (deviceDataLoaded)
                {
                    try
                    {
                        if (!deviceDataLoaded.get())
                            deviceDataLoaded.wait();
                    }
                    catch (InterruptedException e)
                    {
                        Log.error(e);
                        // An interrupt abandons the wait, and initialize continues with whatever
                        // device data has arrived.
                        break;
                    }
                }
            }

            // Sync all devices
            Device[] devices = dataAccess.getTrackingObjects(Device.class);
            // Each tracked device is looked up through the API by its jumper position, which is
            // the MCD id. A failure is logged per device so one bad device does not stop the
            // others.
            for (Device device : devices)
            {
                try
                {
                    getDevice(device.getJumperPosition());
                }
                catch (Exception e)
                {
                    Log.error(e);
                }
            }
        }

        // Auto-locking runs last, once the global context exists. lockAllDevices is
        // all-or-nothing, so a false result means none of the listed devices is left locked before
        // the exception is thrown.
        if (mcdIDs != null && mcdIDs.length > 0)
        {
            boolean lockStatus = lockAllDevices(mcdIDs);
            if (!lockStatus)
            {
                logoutSession();
                throw new DeviceLockException("Initialization: Could not lock devices.");
            }
        }
    }


    /**
     * Reads the device screen text with the stored text helper and cuts out a piece as described
     * by the device's ExtractTextHelper, then stores that piece in the configured variable.
     * Returns the piece; it is empty when no text was read or the character count is negative, and
     * also after any error, which is only logged.
     */
    public static String ExtractTextToVariable(int mcd)
    {
    	boolean usesDefaultHelper = false;
        ExtractTextHelper extractText = ExtractTextHelperAPI.getExtractTextHelper(mcd);
        Object textHelper = TextHelperAPI.getTextHelper(mcd);
 
        if (textHelper == null) {
        	Log.info("DeviceAPI->extractText(), get textHelper from TextHelperAPI.");
        	textHelper = TextHelperAPI.getTextHelper(mcd);
        }
        // With no stored text helper, a black foreground helper with threshold 0 is used, and the
        // flag causes the TextHelperAPI entry for this device to be removed at the end.
        if (textHelper == null) {
			textHelper = new TextForegroundHelper(Color.BLACK, 0);
			usesDefaultHelper = true;
		}
        
        try
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcd);
            String extractedText  = deviceInterface.extractText((com.mc.api.device.helper.TextHelper)textHelper);
            Log.debug2("Extracted text ", extractedText);
            String resultText = "";
            // When a parameter name is set, the start word comes from the variable map under that
            // name, which gives null if the variable is missing; otherwise the literal start word
            // is used. The end word on the next lines follows the same rule.
            String startWord = extractText.getStartWordParameter() != null ? VariableHelperAPI.getVariableMap().get(extractText.getStartWordParameter()) : extractText.getStartWord();
            Log.debug2("Extract text ",startWord);
            String endWord = extractText.getEndWordParameter() != null ? VariableHelperAPI.getVariableMap().get(extractText.getEndWordParameter()) : extractText.getEndWord();
            Log.debug2("Extract text ",endWord);
            // The character count selects the mode: 0 takes the text between the start word and
            // the end word, while a positive count is passed as a string, together with the start
            // word, to the third-case routine and the end word is not used.
            int nChars = extractText.getIncludeCharacters();
            if(extractedText != null && extractedText.length() > 0 && nChars == 0 )
            {
               resultText = TextUtils.getTextFirstCase(extractedText, startWord, extractText.isStartWordRegExp(), endWord, extractText.isEndWordRegExp(), extractText.getIgnoreStartWord(), extractText.getIgnoreEndWord());
               
            }
            else if (extractedText != null && extractedText.length() > 0 && nChars > 0)
            {
                // Text between start word and (nChars) 
                resultText = TextUtils.getTextThirdCase(extractedText, startWord, Integer.toString(nChars), extractText.getIgnoreStartWord(), extractText.isStartWordRegExp());
            }
            // The result is stored even when it is empty, so the variable is overwritten on every
            // call that gets this far.
            if (extractText.getVariable() != null)
            {
                VariableHelperAPI.setActionParameter(extractText.getVariable(), resultText);
            }
            // Only the fallback helper created in this method causes a removal; a helper the
            // caller stored in TextHelperAPI stays in place.
            if (usesDefaultHelper) {
            	TextHelperAPI.removeTextHelper(mcd);
            }
            
            return resultText;
        }
        catch (Exception e)
        {
            Log.error(e);
        }
		// Reached only after an exception, which has already been logged.
		return "";
    }

    /**
     * Flushes the cache first and then shuts down the global context. Any exception is printed and
     * swallowed, so callers never see an exception from shutdown.
     */
    public static synchronized void shutdown() 
    {
        try
        {
                CacheManager.flushCache();
                GlobalContext.getGlobalContext().shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static synchronized boolean tryLockDevice(int mcdID) throws DeviceNotFoundException, LicenseCheckException
    {
       // Uses a fresh lock helper built by LockHelperAPI for this device.
       return tryLockDevice(mcdID, LockHelperAPI.createLockHelper(mcdID));
    }

    /**
     * Returns true when the lock reports no error code and false for any error code other than a
     * license failure, which throws LicenseCheckException instead. Every exception from the lookup
     * or the lock call is turned into a DeviceNotFoundException carrying the original message.
     */
    public static synchronized boolean tryLockDevice(int mcdID, com.mc.api.device.helper.LockHelper helper)
                    throws DeviceNotFoundException, LicenseCheckException
    {
        DeviceStatus.DeviceErrorCode errorCode = null;

        // A null helper falls back to the same per-device default the one-argument overload uses.
        if (helper == null)
            helper = LockHelperAPI.createLockHelper(mcdID);
        try
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            errorCode = deviceInterface.lock(helper).getErrorCode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DeviceNotFoundException(e.getMessage());
        }

        // The license failure is the only error code that becomes an exception; every other code
        // is logged and reported as false.
        if (errorCode == DeviceStatus.DeviceErrorCode.LICENSE_CHECK_FAILURE)
        {
            throw new LicenseCheckException("License check failed.");
        }
        else if (errorCode != null)
        {
            Log.error("Unable to lock device " + mcdID + ": " + errorCode);
            return false;
        }

        return true;
    }

    /**
     * Releases the device lock while staying connected to the ensemble. Whether the SIM card is
     * unlocked follows the SIM retain setting of a freshly built lock helper for this device.
     */
    public static synchronized void unlockDevice(int mcdID) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        LockHelper lockHelper = LockHelperAPI.createLockHelper(mcdID);
        UnlockHelper helper = new UnlockHelper();
        helper.setDisconnectFromEnsemble(false);
        helper.setUnlockSimcard(lockHelper.getSimRetain());

        // Reset the extract text and text helpers of the device
        ExtractTextHelperAPI.resetToDefault(mcdID);
        // The device's text helpers are reset before the unlock. The extract text helper is reset
        // in every case, the text helper only when one is stored.
        if(TextHelperAPI.getTextHelper(mcdID) != null)
            TextHelperAPI.getTextHelper(mcdID).resetToDefault();

        deviceInterface.unlock(helper);
    }

    /**
     * Maps the device status to one of the DEVICE_* codes by precedence: offline first, then being
     * cleaned, then available, and in use for anything else. A device that is offline and also
     * being cleaned therefore reports DEVICE_OFFLINE.
     */
    public static synchronized int getDeviceStatus(int mcdID) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        DeviceStatus status =
                        deviceInterface.getDeviceStatus();
        if (!status.isOnline())
        {
            return DEVICE_OFFLINE;
        }
        if (status.isBeingCleaned())
        {
            return DEVICE_BEING_CLEANED;
        }
        else if (status.isAvailable())
        {
            return DEVICE_AVAILABLE;
        }
        else
        {
            return DEVICE_IN_USE;
        }
    }


    /**
     * Parses the key mode name with KeyMode.fromString and delegates to the KeyMode overload.
     */
    public static void sendKeys(int mcdID, String vkeyString, String keyMode, KeysHelper keysHelper) throws DeviceNotFoundException
    {
            sendKeys(mcdID, vkeyString, KeyMode.fromString(keyMode), keysHelper);
    }

    /**
     * Sends keys through a keys helper. A helper with a resource path sends that key resource and
     * ignores vkeyString; otherwise the string is sent only when both it and keyMode are non-null.
     * Errors during the send are logged, not thrown; only a missing device escapes as
     * DeviceNotFoundException.
     */
    public static void sendKeys(int mcdID, String vkeyString, KeyMode keyMode, KeysHelper keysHelper) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        boolean usesDefaultHelper = false;

        // Use the default helper if no customized helper is created.
        if (keysHelper == null)
        {
            // The stored per-device helper is used and flagged for removal afterwards; when none
            // is stored either, a plain KeysHelper stands in.
            keysHelper = KeysHelperAPI.getKeysHelper(mcdID);
            usesDefaultHelper = true;
        }
        if (keysHelper == null)
        {
            keysHelper = new KeysHelper();
        }

        // A resource path wins over the explicit key string and is read as library/category/name,
        // as resolveResourcePath splits it.
        if (keysHelper.getResourcePath() != null)
        {
            sendKeys(mcdID, keysHelper.getResourcePath());
        }
        else if (vkeyString != null && keyMode != null)
        {
            try
            {
                IScriptContext scriptContext = Script.getCurrentContext(deviceInterface);
                ScriptResult result = scriptContext.getScriptResult();

                // The current script result is added as a context callback for the duration of the
                // send and taken off again right after the result parameters are recorded.
                if (result != null)
                {
                    scriptContext.addCallback(result);
                }

                deviceInterface.sendKeys(vkeyString, keyMode, keysHelper);

                setResultParameters("SendKeys", deviceInterface, mcdID);

                scriptContext.removeCallback(result);
            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }

        // The removal runs whether or not the send succeeded, because any send error was already
        // caught above.
        if (usesDefaultHelper)
        {
            KeysHelperAPI.removeKeysHelper(mcdID);
        }
    }


    // Uses same delay hold time for all keys
    public static synchronized void sendKeys(int mcdID, String vkeyString, String keyMode, int holdTime, int delayTime) throws DeviceNotFoundException
    {
        // Sends keys with one hold time and one delay time for the whole string; the key mode is
        // parsed from its name. Any error, including a missing device, is logged and swallowed,
        // even though DeviceNotFoundException is declared.
        try
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            Script.getCurrentContext();
            KeyMode mode = KeyMode.fromString(keyMode);
            KeysHelper helper = new KeysHelper();
            helper.setHoldTime(holdTime);
            helper.setDelayTime(delayTime);
            try
            {
                deviceInterface.sendKeys(vkeyString, mode, helper);
                setResultParameters("SendKeys", deviceInterface, mcdID);
            }
            catch(Exception e)
            {
                Log.error(e);
            }
        }
        catch(Exception e)
        {
            Log.error(e);
        }
    }


    /**
     * Records the last command on the current script result. It sets the result description,
     * stamps the newest child step with the next command position and copies that step's return
     * code to the result, then registers the device as primary or as an additional secondary
     * device. Nothing happens when there is no current context or no result.
     */
    private static void setResultParameters(String commandName, com.mc.api.device.Device deviceInterface, int mcd)
    {
        if (Script.getCurrentContext(deviceInterface) != null)
        {
            IScriptContext scriptContext = Script.getCurrentContext(deviceInterface);
            ScriptResult result = scriptContext.getScriptResult();
            if (result == null)
            {
                return;
            }
            result.setDescription(commandName);
            // Only the most recent child step is updated; earlier steps keep the positions given
            // to them by earlier calls.
            if (result.getChildSteps() != null && result.getChildSteps().size() > 0)
            {
                ScriptResultStep step = result.getChildSteps().get(result.getChildSteps().size() - 1);
                if (step != null)
                {
                    // Steps get positions (0, 0), (0, 1), (0, 2) and so on in call order across
                    // all devices, until initializeProject resets the counter.
                    step.setPosition(new XYPosition(0, s_commandPosition));
                    s_commandPosition++;
                    result.setReturn(new ScriptReturn(scriptContext, step.getScriptReturnCode(), step.getScriptReturnCode().toString()));
                    result.setScriptReturnCode(step.getScriptReturnCode());
                    step.setStepPath(commandName);
                   }
            }
            // A device other than an already set primary becomes a secondary device. Otherwise,
            // when no primary is set yet or it is the same device, the device is set as primary.
            if (result.getPrimaryDeviceMCD() > 0 && result.getPrimaryDeviceMCD()!=mcd)
            {
            if(result.getSecondaryDevices().isEmpty())
            {
                result.getSecondaryDevices().put("2", mcd);
            }
            else
            {
                // Secondary keys start at "2" and continue from the current size: with one entry
                // present the next key is "3", with two entries it is "4".
                int p=result.getSecondaryDevices().size();
                result.getSecondaryDevices().put(Integer.toString(p+2, 10), mcd);
            }
            }
            else
            {
               result.setPrimaryDeviceMCD(mcd);
            }
        }
    }


     /**
      * Looks up the key resource for this device's type and sends its key string, mode, hold and
      * delay. A resource that does not exist, or has no instance for this device type, throws
      * RuntimeException from findResource.
      */
     public static synchronized void sendKeys(int mcdID, String libraryName, String resourceCategory, String resourceName) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        KeyResource res = (KeyResource)findResource(libraryName, resourceCategory, ResourceID.KEY, resourceName, getDeviceTypeId(deviceInterface));
        sendKeys(mcdID, res.getVkeyString(), res.getKeyMode(), res.getHoldTime(), res.getDelayTime());
    }


    /**
     * Splits a library/category/name path, where shorter paths get empty leading parts, and sends
     * that key resource.
     */
    public static synchronized void sendKeys(int mcdID, String resourcePath) throws DeviceNotFoundException
    {
        String[] path = resolveResourcePath(resourcePath);

        sendKeys(mcdID, path[0], path[1], path[2]);
    }


    /**
     * Finds the resource bundle by library, name, type and category, then the instance made for
     * the given device type, and wraps it in the resource class that matches resourceID. Throws
     * RuntimeException when either lookup fails. A resourceID outside the five handled kinds
     * returns null.
     */
    private static synchronized Resource findResource(String libraryName, String resourceCategory, ResourceID resourceID, String resourceName, int deviceTypeId) throws RuntimeException
    {
        Resource resource = null;
        DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();

        ResourceBundle resBundle = ResourceFinder.findByNameTypeAndCategory(libraryName, resourceName, resourceID, resourceCategory, dataAccess);
        if (resBundle != null)
        {
            // The bundle's collection of instances is loaded before it is searched for the device
            // type.
            resBundle.loadCollection();
            ResourceInstance resInstance = ResourceFinder.findResourceInstanceHavingDevice(resBundle, deviceTypeId, dataAccess);
            if (resInstance != null)
            {
                switch(resourceID)
                {
                    case KEY: resource = new KeyResource(resInstance);
                        break;
                    case IMAGE: resource = new ImageResource(resInstance);
                        break;
                    case TEXT: resource = new TextResource(resInstance);
                        break;
                    case MACRO: resource = new MacroResource(resInstance);
                        break;
                    case VARIABLE: resource = new VariableResource(resInstance);
                        break;
                    default: break;
                }
                return resource;
            }
            else
            {
                throw new RuntimeException("Resource isn't Implemented for the Device");
            }
        }

        throw new RuntimeException("No Resource found.");
    }


    /**
     * Turns "library/category/name" into a three-element array and right-aligns shorter paths:
     * "cat/name" gives {"", "cat", "name"} and "name" gives {"", "", "name"}. Paths with three or
     * more parts are returned exactly as split, and callers read only the first three elements.
     */
    private static synchronized String[] resolveResourcePath(String resourcePath)
    {
        String[] retVal = {"", "", ""};

        String[] split = resourcePath.split("/");
        if (split.length > 2)
        {
            retVal = split;
        }
        else
        {
            // Copies the parts into the tail of the array: a two-part split starts at index 1, a
            // one-part split at index 2.
            System.arraycopy(split, 0, retVal, 3 - split.length, split.length);
        }

        return retVal;
    }


    /**
     * Device type id of the data-model record behind the API device, which findResource uses to
     * pick the matching resource instance.
     */
    private static synchronized int getDeviceTypeId(com.mc.api.device.Device deviceInterface)
    {
        return getObmodelDevice(deviceInterface).getDeviceTypeID();
    }

    /**
     * Finds the data-model record whose jumper position equals the API device id, that is the MCD
     * id. The scan is linear over all tracked devices and throws DeviceNotFoundException when
     * nothing matches.
     */
    private static Device getObmodelDevice(com.mc.api.device.Device deviceInterface)
    {
    	for (Device device : GlobalContext.getGlobalContext().getDataAccess().getTrackingObjects(Device.class))
        {
            if (device.getJumperPosition() == deviceInterface.getID())
            {
                return device;
            }
        }
        
        throw new DeviceNotFoundException("Device " + deviceInterface.getID() + " not found");
    }

    /**
     * Asks the ensemble manager for the interface of the matching data-model device. The BREW,
     * video, orientation and touch methods use it for device type details and direct messaging,
     * and it throws DeviceNotFoundException when no interface exists.
     */
    private static DeviceIF getDeviceIF(com.mc.api.device.Device deviceInterface)
    {
        DeviceIF deviceIF = GlobalContext.getGlobalContext().getEnsembleManager().getDeviceInterface(getObmodelDevice(deviceInterface));
        if (deviceIF != null)
        {
            return deviceIF;
        }
        
        throw new DeviceNotFoundException("DeviceIF for device " + deviceInterface + " not found");
    }
    
    /**
     * Returns the current screen as a BufferedImage, or null when the device is not locked, the
     * image is null, or reading it fails; errors are logged, not thrown. For the two MCD ids
     * checked below, the image is rotated counterclockwise while the flip hardware state reads
     * true.
     */
    public static synchronized BufferedImage getSnapshot(int mcdID) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        BufferedImage image = null;
        if (deviceInterface != null && deviceInterface.isLocked())
        {
            try
            {
                image = ImageUtil.toBufferedImage(deviceInterface.getCurrentImage());
                if (image == null)
                {
                    Log.error("Device current image is null");
                }
                else if (mcdID == 3199 || mcdID ==  3838)
                {
                    // These devices deliver a rotated image while the flip is open
                    if (deviceInterface.getHardwareState(HardwareHelper.HardwareCommand.FLIP).getState())
                    {
                        image = ImageUtil.rotateImageCounterclockwise(image);
                    }
                }
            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }
        else
        {
            Log.error("Device " + mcdID + " not locked");
        }

        return image;
    }


    public static synchronized void saveSnapshotToPNG(int mcdID, String filePath) throws DeviceNotFoundException, IOException
    {
        try
        {
            BufferedImage bufferedImage = getSnapshot(mcdID);

            if (filePath == null || filePath.length() == 0)
            {
                // File path is not specified return error
                throw new IOException("FilePath is not specified.");
            }
            // The extension check is case-sensitive: "shot" becomes "shot.png", while "shot.PNG"
            // becomes "shot.PNG.png".
            if (!filePath.endsWith(".png"))
            {
                filePath += ".png";
            }

            File file = new File(filePath);

            // A null snapshot, for example from a device that is not locked, writes nothing and
            // raises no error.
            if (bufferedImage != null && file != null)
            {
                ImageIO.write(bufferedImage, "png", file);
            }
        }
        catch (IOException ex)
        {
            // IOExceptions, including the missing-path case above, reach the caller; every other
            // exception is printed and swallowed.
            throw ex;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The color is packed as 0xRRGGBB, as built by getColor(int, int, int); this overload uses
     * threshold 0.
     */
    public static synchronized String extractTextInForegroundColor(int mcdID, int foregroundColor) throws DeviceNotFoundException
    {
        return extractText(mcdID, new TextForegroundHelper(getColor(foregroundColor), 0));
    }

    public static synchronized String extractTextInForegroundColor(int mcdID, int foregroundColor, int threshold) throws DeviceNotFoundException
    {
        return extractText(mcdID, new TextForegroundHelper(getColor(foregroundColor), threshold));
    }

    public static synchronized String extractTextOnBackgroundColor(int mcdID, int backgroundColor) throws DeviceNotFoundException
    {
        return extractText(mcdID, new TextBackgroundHelper(getColor(backgroundColor), 0));
    }

    public static synchronized String extractTextOnBackgroundColor(int mcdID, int backgroundColor, int threshold) throws DeviceNotFoundException
    {
        return extractText(mcdID, new TextBackgroundHelper(getColor(backgroundColor), threshold));
    }

    /**
     * Builds a text helper from the text resource's saved wait settings through createTextHelper,
     * then extracts text with it.
     */
    public static synchronized String extractText(int mcdID, String libraryName, String resourceCategory, String resourceName) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        TextResource res = (TextResource)findResource(libraryName, resourceCategory, ResourceID.TEXT, resourceName, getDeviceTypeId(deviceInterface));

        HelperWaitText helper = res.getAlwaysHelperWaitText();

        com.mc.api.device.helper.TextHelper textHelper = createTextHelper(helper);
        return extractText(mcdID, textHelper);
    }

    /**
     * Decodes the saved selected-color value into a helper type and threshold. When the
     * availability check below is true, values above 4000, 3000 and 2000 choose background,
     * foreground and contrast helpers with that base subtracted, so 4050 gives background 50, 3020
     * foreground 20 and 2010 contrast 10. Any other value gives a black-and-white helper with 1000
     * subtracted, so 1005 gives 5.
     */
    private static com.mc.api.device.helper.TextHelper createTextHelper(HelperWaitText helper)
    {
        int threshold = helper.getSelectedColor();
        if (StaticCustomerModel.isABBYYAvailable())
        {
            if (threshold > 4000)
                return new TextBackgroundHelper(getColor(helper.getTextBackground()), threshold - 4000);
            else if (threshold > 3000)
                return new TextForegroundHelper(getColor(helper.getTextForeground()), threshold - 3000);
            else if (threshold > 2000)
                return new TextAdjustContrastHelper(getColor(helper.getTextForeground()), threshold - 2000);
            else
                return new TextBlackWhiteHelper(getColor(helper.getTextForeground()), threshold - 1000);
        }
        else
        {
            // When the check is false, a positive value picks a background helper with 10
            // subtracted, so 25 gives 15, except that exactly 1 gives 0. Zero or a negative value
            // picks a foreground helper with the sign flipped, so -7 gives 7.
            if (threshold > 0)
            {
                if (threshold > 1)
                    threshold -= 10;
                else
                    threshold = 0;
                return new TextBackgroundHelper(getColor(helper.getTextBackground()), threshold);
            }
            else
            {
                threshold *= -1;
                return new TextForegroundHelper(getColor(helper.getTextForeground()), threshold);
            }
        }
    }

    /**
     * Resolves a library/category/name path and extracts text with that text resource's saved
     * settings.
     */
    public static synchronized String extractText(int mcdID, String resourcePath) throws DeviceNotFoundException
    {
        String[] path = resolveResourcePath(resourcePath);

        return extractText(mcdID, path[0], path[1], path[2]);
    }


    /**
     * Packs 0-255 channels into 0xRRGGBB: (255, 128, 0) gives 0xFF8000, which is 16744448. Each
     * channel must stay within 0-255, since a larger value overlaps the bits of its neighbor.
     */
    public static int getColor(int red, int green, int blue)
    {
        return red << 16 | green << 8 | blue;
    }


    /**
     * Inverse of the packing above: 16744448 splits into red 255, green 128 and blue 0. Bits above
     * the low 24 are ignored.
     */
    private static Color getColor(int color)
    {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return new Color(r, g, b);
    }


    /**
     * Chooses how to wait for an image. Without a helper argument, the device's stored image
     * helper is used and flagged for removal. If there is no helper at all, imageData is matched
     * as a whole-image watch. A helper carrying a resource path waits for that image resource
     * instead. Otherwise imageData is matched inside the helper's region, and any other
     * combination returns false without waiting.
     */
    public static boolean waitForImage(int mcdID, int[][] imageData, double timeoutInSeconds, com.mc.api.device.helper.ImageHelper imageHelper) throws DeviceNotFoundException
    {
        boolean rc = false;
        boolean usesDefaultHelper = false;
        if (imageHelper == null)
        {
            imageHelper = ImageHelperAPI.getImageHelper(mcdID);
            usesDefaultHelper = true;
        }

        if (imageHelper == null && imageData != null)
        {
            rc = waitForImage(mcdID, imageData, timeoutInSeconds);
        }
        else
        {
            // Only this package's ImageHelper can carry a resource path; other helper types go on
            // to the region branch.
            if (imageHelper instanceof ImageHelper && ((ImageHelper)imageHelper).getResourcePath() != null)
            {
                rc = waitForImage(mcdID, ((ImageHelper)imageHelper).getResourcePath(), timeoutInSeconds);
            }
            else if (imageData != null)
            {
                // The region must start at non-negative X and Y and have positive width and
                // height; any other region is not waited on and the result stays false.
                if (imageHelper.getRegion().getX() >= 0 && imageHelper.getRegion().getY() >= 0 && imageHelper.getRegion().getWidth() > 0 && imageHelper.getRegion().getHeight() > 0)
                {
                    rc = waitForImage(mcdID, imageData, (int)imageHelper.getRegion().getX(), (int)imageHelper.getRegion().getY(), (int)imageHelper.getRegion().getWidth(), (int)imageHelper.getRegion().getHeight(), imageHelper.isFixed(), timeoutInSeconds);
                }
            }

            // The stored helper is removed only on this branch; the whole-image branch above runs
            // only when no helper was found, so there is nothing to remove there.
            if (usesDefaultHelper)
            {
                ImageHelperAPI.removeImageHelper(mcdID);
            }
        }

        return rc;
    }


    /**
     * Uploads the pixels as an image watch and waits on it. The result is true only when
     * startWatch reports that same watch id as matched.
     */
    public static synchronized boolean waitForImage(int mcdID, int imageData[][], double timeoutInSeconds) throws DeviceNotFoundException
    {
        int watchID = uploadWatchImage(mcdID, imageData);
        int watchFound = startWatch(mcdID, new int[]{watchID}, timeoutInSeconds);
        if (watchID ==  watchFound)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Waits for imageData inside the given region; the timeout in seconds is converted to
     * milliseconds, so 2.5 becomes 2500. Returns true on a match, and false on no match or on any
     * error, which is logged.
     */
    public static synchronized boolean waitForImage(int mcdID, int imageData[][], int X, int Y, int width, int height, boolean isFixed, double timeoutInSeconds) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        
        // For these two MCD ids with the flip state true, the reference image is rotated 90
        // degrees and the region moved to fit: X becomes screenHeight - Y - height and Y becomes
        // the old X. With a screen height of 320, X 10, Y 40 and height 60, the region starts at
        // (220, 10).
        if (mcdID == 3199 || mcdID ==  3838)
        {
            try
            {
                if (deviceInterface.getHardwareState(HardwareHelper.HardwareCommand.FLIP).getState())
                {
                    //Rotate the screen 90 degree
                    Dimension screenSize = DeviceImageUtils.getLcdImageSize(getObmodelDevice(deviceInterface));
                    imageData = ImageUtil.image2dToIntsRotate90(imageData, screenSize.width, screenSize.height);
                    //adjust the xy position if screen rotate 90 degree
                    int temp = X;
                    X = getObmodelDevice(deviceInterface).getDeviceType().getScreenHeight() - Y - height;
                    Y = temp;
                }
            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }

        // The reference image is built from the possibly rotated pixels; the fixed flag and the
        // region are passed on as they are at this point.
        com.mc.api.device.helper.ImageHelper imageHelper = new ImageDataHelper(ImageUtil.getBufferedImage(imageData));
        imageHelper.setFixed(isFixed);
        imageHelper.setRegion(X, Y, width, height);
        try
        {
            WaitMatch waitMatch = deviceInterface.waitImage(imageHelper, (long)(timeoutInSeconds*1000));

            setResultParameters("WaitImage", deviceInterface, mcdID);
            if(waitMatch != null && waitMatch.isMatched())
                return true;
            return false;
        }
        catch(Exception e)
        {
            Log.error(e);
            return false;
        }

    }


    /**
     * Waits for a stored image resource. The reference points to the resource's image header and
     * version on the server, and the fixed flag, region and secondary-display flag come from the
     * resource's saved wait settings. Errors are logged and count as no match.
     */
    public static synchronized boolean waitForImage(int mcdID, String libraryName, String categoryName, String resourceName, double timeoutInSeconds) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        ImageResource res = (ImageResource)findResource(libraryName, categoryName, ResourceID.IMAGE, resourceName, getDeviceTypeId(deviceInterface));
        HelperWaitImage helper = res.getAlwaysHelperWaitImage();
        // The reference size is taken from the resource's saved image width and height, not from
        // the stored image itself.
        com.mc.api.device.helper.ImageHelper imageHelper =
            new ImageReferenceHelper(res.getResourceInstance().getImageHeaderID(), res.getResourceInstance().getImageHeader().getVersion(), "DAT", helper.getImageWidth(), helper.getImageHeight());
        imageHelper.setFixed(helper.getFixedImage());
        imageHelper.setRegion(helper.getSelectX(), helper.getSelectY(), helper.getSelectW(), helper.getSelectH());
        imageHelper.setSecondaryDisplay(helper.getSecondaryDisplay());
        WaitMatch match = null;
        try
        {
            match = deviceInterface.waitImage(imageHelper, (long)(timeoutInSeconds*1000));
        }
        catch(Exception e)
        {
            Log.error(e);
        }
        return (match != null && match.isMatched());
    }

    /**
     * Wait until the specified image is found on screen. Use the specified file
     * path to find the image to watch for.
     *
     * @param filePath
     *            The image file path.
     * @param timeoutInSeconds
     *            Number of seconds to wait for a match.
     * @return true if the image was found; false otherwise if the timeout
     *         expired.
     */
    public static synchronized boolean waitImage(int mcdID, String filePath, double timeoutInSeconds) throws DeviceNotFoundException
    {
    	// Loads the reference image from disk and copies the area, pixel and color thresholds and
    	// the region from the device's stored image helper, so such a helper must exist. The fixed
    	// flag is always turned off here. An unreadable file or any device error returns false.
    	try
        {
            // Read image
            BufferedImage bufferedImage = ImageIO.read(new File(filePath));

            Log.debug2("WaitForImage ", " Device API wait Image call started for Device " + mcdID);
            ImageDataHelper imageDataHelper = new ImageDataHelper(bufferedImage);
            imageDataHelper.setAreaThreshold(ImageHelperAPI.getImageHelper(mcdID).getAreaThreshold());
            imageDataHelper.setPixelThreshold(ImageHelperAPI.getImageHelper(mcdID).getPixelThreshold());
            imageDataHelper.setColorThreshold(ImageHelperAPI.getImageHelper(mcdID).getColorThreshold());
            imageDataHelper.setRegion(ImageHelperAPI.getImageHelper(mcdID).getRegion());
            imageDataHelper.setFixed(false);
            try
            {
            	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
                WaitMatch waitMatch = deviceInterface.waitImage(imageDataHelper, (long) (timeoutInSeconds * 1000.0));
                setResultParameters("WaitImage", deviceInterface, mcdID);
                if (waitMatch != null && waitMatch.isMatched())
                    return true;
                return false;
            }
            catch (Exception e)
            {
                Log.error(e);
                return false;
            }
        }
        catch (IOException e)
        {
            Log.error(e);
            return false;
        }
    }
    
    // Returns 1 if the image was found and touched, -1 otherwise
    public static int findImageAndTouch(int mcdID , String filePath)
    {
        // Uses the same matching setup as waitImage, with the wait fixed at one second. On a match
        // it taps the match location with a 200 ms hold and a 100 ms delay and returns 1. No
        // match, a missing device or any error, including an unreadable file, returns -1.
        try
        {
            // Read image
            BufferedImage bufferedImage = ImageIO.read(new File(filePath));

            Log.debug2("WaitForImage ", " Device API wait Image call started for Device " + mcdID);
            ImageDataHelper imageDataHelper = new ImageDataHelper(bufferedImage);
            imageDataHelper.setAreaThreshold(ImageHelperAPI.getImageHelper(mcdID).getAreaThreshold());
            imageDataHelper.setPixelThreshold(ImageHelperAPI.getImageHelper(mcdID).getPixelThreshold());
            imageDataHelper.setColorThreshold(ImageHelperAPI.getImageHelper(mcdID).getColorThreshold());
            imageDataHelper.setRegion(ImageHelperAPI.getImageHelper(mcdID).getRegion());
            imageDataHelper.setFixed(false);
            try
            {
            	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
                // The one-second wait (1000 ms) cannot be changed by the caller.
                WaitMatch waitMatch = deviceInterface.waitImage(imageDataHelper, (long) (1.0 * 1000.0));
                setResultParameters("WaitImage", deviceInterface, mcdID);
                if (waitMatch != null && waitMatch.isMatched())
                {
                   com.mc.api.device.Device device = getDevice(mcdID);
                    if (device == null)
                    {
                        return -1;
                    }
                    KeysHelper keysHelper = new KeysHelper();
                    keysHelper.setHoldTime(200);
                    keysHelper.setDelayTime(100);
                    device.sendTouchClick(waitMatch.getMatchLocation(), keysHelper);
                    return 1;
                }
                
                return -1;
            }
            catch (Exception e)
            {
                Log.error(e);
                return -1;
            }
        }
        catch (Exception e)
        {
            Log.error(e);
            return -1;
        }
    }


    /**
     * Resolves a library/category/name path and waits for that image resource.
     */
    public static synchronized boolean waitForImage(int mcdID, String resourcePath, double timeoutInSeconds) throws DeviceNotFoundException
    {
        String[] path = resolveResourcePath(resourcePath);

        return waitForImage(mcdID, path[0], path[1], path[2], timeoutInSeconds);
    }

    /**
     * Waits for text and taps it on a match. Tap timing comes from the device's stored keys
     * helper: a hold or delay still at 0 is filled from the device type's timing field or from
     * defaults, and the helper's touch offsets are added to the match location. Without a stored
     * keys helper the device's plain tap is used. Returns whether the text was found; errors are
     * logged and give false.
     */
    public static boolean findTextAndTouch(int mcdID, String text, double timeoutInSeconds, com.mc.api.device.helper.TextHelper textHelper) throws DeviceNotFoundException
    {
        Object currentHelper = textHelper;
        boolean rc = false;

        boolean usesDefaultHelper = false;
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        DeviceIF deviceIF = getDeviceIF(deviceInterface);
        // If no textHelper is created, get a default one.
        if (currentHelper == null)
        {
            currentHelper = TextHelperAPI.getTextHelper(mcdID);
            usesDefaultHelper = true;
        }

	     /*
	      * Touch holdtime if not specifies in tests
	      */
        KeysHelper keysHelper = KeysHelperAPI.getKeysHelper(mcdID);

        // The defaults below are replaced only by a well-formed timing field on the device type,
        // and they are applied only where the stored helper still holds 0.
        if (keysHelper != null)
        {
            DeviceType deviceType = null;
                    //Time in milli seconds to pause between send key executions
            int delayTime = 200;
                    //Time to hold the key down in milliseconds
            int holdTime = 300;

            if (deviceIF != null && deviceIF.getDevice() != null)
            {
                deviceType = deviceIF.getDevice().getDeviceType();
            }

            if (deviceType != null)
            {
                // A missing or empty timing field leaves the defaults untouched.
                if (deviceType.getFast2KeyVirtualID() != null && deviceType.getFast2KeyVirtualID().length() != 0)
                {
                    // The field is comma-separated and must have at least three entries; entry 1
                    // is the hold time and entry 2 the delay. For example "x,250,150" gives hold
                    // 250 and delay 150, and -1 in either position means 0.
                    String[] times = deviceType.getFast2KeyVirtualID().split(",");
                    if (times.length > 2)
                    {
                                    //A delay time of -1 stands for no delay.
                        try
                        {
                            delayTime = Integer.parseInt(times[2]);

                            if (delayTime == -1)
                            {
                                delayTime = 0;
                            }
                        }
                        catch (Exception exp)
                        {
                            Log.error("Delay time, Error: " + exp);
                            Log.error(exp);
                            // A delay that fails to parse falls back to 300 and a hold that fails
                            // to parse falls back to 200, the reverse of the initial defaults.
                            delayTime = 300;
                        }

                        try
                        {
                            holdTime = Integer.parseInt(times[1]);

                                            //A hold time of -1 stands for zero.
                            if (holdTime == -1)
                            {
                                holdTime = 0;
                            }
                        }
                        catch (Exception exp)
                        {
                            Log.error("Hold time error " + exp);
                            holdTime = 200;
                            Log.error(exp);
                        }
                    }
                }
            }

            // Only zero values are replaced, so a hold or delay set explicitly on the stored
            // helper is kept.
            if (keysHelper.getHoldTime() == 0)
            {
                keysHelper.setHoldTime(holdTime);
            }
            if (keysHelper.getDelayTime() == 0)
            {
                keysHelper.setDelayTime(delayTime);
            }

        }

        // Use the default helper if no customized helper is created.
        if (currentHelper == null)
        {
            Log.debug2("", "Using default text helper"); // Foreground helper with 0 threshold specifies the black color.

            currentHelper = new TextForegroundHelper(Color.BLACK, 0);
        }
        else if (currentHelper instanceof TextUseResourceHelper)
        {
            // Converts the resource-style helper into the concrete helper for its first enabled
            // mode, checked in the order background, black-and-white, contrast, foreground. Color,
            // threshold and language are carried over, and the canvas region too when it is
            // enabled. With no mode flag set, the resource helper itself is passed on.
            TextUseResourceHelper resourceHelper = (TextUseResourceHelper)currentHelper;
            if (resourceHelper.isUseBackground())
            {
                TextBackgroundHelper backGroundhelper = new TextBackgroundHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                backGroundhelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                //Set canvas region if isUseCanvasRegion set true.
                if (resourceHelper.isUseCanvasRegion())
                {
                    backGroundhelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                }
                currentHelper = backGroundhelper;
            }
            else if (resourceHelper.isUseBlackWhite())
            {
                TextBlackWhiteHelper bwhelper = new TextBlackWhiteHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                bwhelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                //Set canvas region if isUseCanvasRegion set true.
                if (resourceHelper.isUseCanvasRegion())
                {
                    bwhelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                }
                currentHelper = bwhelper;
            }
            else if (resourceHelper.isUseContrast())
            {
                TextAdjustContrastHelper adjustContrasthelper = new TextAdjustContrastHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                adjustContrasthelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                //Set canvas region if isUseCanvasRegion set true.
                if (resourceHelper.isUseCanvasRegion())
                {
                    adjustContrasthelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                }
                currentHelper = adjustContrasthelper;
            }
            else if (resourceHelper.isUseForeground())
            {
                TextForegroundHelper foregroundHelper = new TextForegroundHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                foregroundHelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                //Set canvas region if isUseCanvasRegion set true.
                if (resourceHelper.isUseCanvasRegion())
                {
                    foregroundHelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                }

                currentHelper = foregroundHelper;
            }

        }

        Log.debug2("", currentHelper.toString());

        WaitMatch waitMatch = null;
        try
        {
            // The timeout in seconds becomes milliseconds, so 1.5 waits 1500 ms.
            waitMatch = deviceInterface.waitText(text, (long)(timeoutInSeconds*1000), (com.mc.api.device.helper.TextHelper)currentHelper);
            setResultParameters("FindTextAndTouch", deviceInterface, mcdID);

            rc = (waitMatch != null && waitMatch.isMatched());

            if (rc)
            {
                if (keysHelper != null)
                {
                    // The touch point is the match location shifted by the helper's offsets, so a
                    // match at (100, 200) with offsets (0, 30) taps (100, 230). The match location
                    // object itself is changed in place.
                    double xOffset = waitMatch.getMatchLocation().getX() + keysHelper.getTouchXOffset();
                    double yOffset = waitMatch.getMatchLocation().getY() + keysHelper.getTouchYOffset();

                    Log.debug2("X Offsets are ", waitMatch.getMatchLocation().getX() + " " + keysHelper.getTouchXOffset());
                    Log.debug2("Y Offsets are ", waitMatch.getMatchLocation().getY() + " " + keysHelper.getTouchYOffset());

                    waitMatch.getMatchLocation().setLocation(xOffset, yOffset);
                    deviceInterface.sendTouchClick(waitMatch.getMatchLocation(), keysHelper);
                }
                else
                {
                    Log.debug2("Keys Helper null", "Match Location found");
                    // Without a stored keys helper no offsets apply and the device's default tap
                    // is sent.
                    deviceInterface.sendTouchClick(waitMatch.getMatchLocation());
                }
            }
        }
        catch (Exception e)
        {
            Log.error(e);
        }

        // Removes the stored text helper fetched for this call, whether or not the wait succeeded.
        if (usesDefaultHelper)
        {
            TextHelperAPI.removeTextHelper(mcdID);
        }

        return rc;
    }

    /**
     * Waits for text with the given, stored or default helper. A helper with a resource path
     * delegates to the text-resource wait and ignores the text argument; a resource-style helper
     * is first converted to a concrete helper as in findTextAndTouch. Returns true only on a
     * match; errors are logged and give false.
     */
    public static boolean waitForText(int mcdID, String text, double timeoutInSeconds, com.mc.api.device.helper.TextHelper textHelper) throws DeviceNotFoundException
    {
        Object currentHelper = textHelper;
        boolean rc = false;

        boolean usesDefaultHelper = false;
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // If no textHelper is created, get a default one.
        if (currentHelper == null)
        {
            currentHelper = TextHelperAPI.getTextHelper(mcdID);
            usesDefaultHelper = true;
        }

        // Use the default helper if no customized helper is created.
        if (currentHelper == null)
        {
            currentHelper = new TextForegroundHelper(Color.BLACK, 0);
            //Foreground helper with 0 threshold specifies the black color
        }

        // The resource-path check applies only to this package's TextHelper type; every other
        // helper goes straight to the device wait.
        if (TextHelper.class.isAssignableFrom(currentHelper.getClass()) && ((TextHelper)currentHelper).getResourcePath() != null)
        {
            rc = waitForText(mcdID, ((TextHelper)currentHelper).getResourcePath(), timeoutInSeconds);
        }
        else
        {
            // Same conversion as in findTextAndTouch: the first enabled mode among background,
            // black-and-white, contrast and foreground decides the concrete helper.
            if (currentHelper instanceof TextUseResourceHelper)
            {
                TextUseResourceHelper resourceHelper = (TextUseResourceHelper)currentHelper;
                if (resourceHelper.isUseBackground())
                {
                    TextBackgroundHelper backGroundhelper = new TextBackgroundHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                    backGroundhelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                    //Set canvas region if isUseCanvasRegion set true.
                    if (resourceHelper.isUseCanvasRegion())
                    {
                        backGroundhelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                    }
                    currentHelper = backGroundhelper;
                }
                else if (resourceHelper.isUseBlackWhite())
                {
                    TextBlackWhiteHelper bwhelper = new TextBlackWhiteHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                    bwhelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                    //Set canvas region if isUseCanvasRegion set true.
                    if (resourceHelper.isUseCanvasRegion())
                    {
                        bwhelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                    }
                    currentHelper = bwhelper;
                }
                else if (resourceHelper.isUseContrast())
                {
                    TextAdjustContrastHelper adjustContrasthelper = new TextAdjustContrastHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                    adjustContrasthelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                    //Set canvas region if isUseCanvasRegion set true.
                    if (resourceHelper.isUseCanvasRegion())
                    {
                        adjustContrasthelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                    }
                    currentHelper = adjustContrasthelper;
                }
                else if (resourceHelper.isUseForeground())
                {
                    TextForegroundHelper foregroundHelper = new TextForegroundHelper(resourceHelper.getColor(), resourceHelper.getThreshold());
                    foregroundHelper.setTextToWatchLanguage(resourceHelper.getTextToWatchLanguage());

                    //Set canvas region if isUseCanvasRegion set true.
                    if (resourceHelper.isUseCanvasRegion())
                    {
                        foregroundHelper.setCanvasRegion(resourceHelper.getCanvasX(), resourceHelper.getCanvasY(), resourceHelper.getCanvasWidth(), resourceHelper.getCanvasHeight());
                    }

                    currentHelper = foregroundHelper;
                }

            }

            WaitMatch waitMatch = null;
            try
            {
                waitMatch = deviceInterface.waitText(text, (long)(timeoutInSeconds*1000), (com.mc.api.device.helper.TextHelper)currentHelper);
                setResultParameters("WaitText", deviceInterface, mcdID);
            }
            catch (Exception e)
            {
                Log.error(e);
            }

            // A wait that threw leaves waitMatch null, which counts as no match.
            rc = (waitMatch != null && waitMatch.isMatched());
        }

        if (usesDefaultHelper)
        {
            TextHelperAPI.removeTextHelper(mcdID);
        }

        return rc;
    }

    /**
     * Uploads a foreground-color text watch with threshold 0 and waits on it; true only when
     * startWatch returns that same watch id.
     */
    public static synchronized boolean waitForTextInForegroundColor(int mcdID, int foregroundColor, String text, double timeoutInSeconds) throws DeviceNotFoundException
    {
        int watchID = uploadWatchTextInForegroundColor(mcdID, foregroundColor, text);
        int watchFound = startWatch(mcdID, new int[]{watchID}, timeoutInSeconds);
        if (watchID ==  watchFound)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Background-color variant of the watch-based wait above, also with threshold 0.
     */
    public static synchronized boolean waitForTextOnBackgroundColor(int mcdID, int backgroundColor, String text, double timeoutInSeconds) throws DeviceNotFoundException
    {
        int watchID = uploadWatchTextOnBackgroundColor(mcdID, backgroundColor, text);
        int watchFound = startWatch(mcdID, new int[]{watchID}, timeoutInSeconds);
        if (watchID ==  watchFound)
        {
            return true;
        }
        else
        {
            return false;
            
        }
    }


    /**
     * Waits for a stored text resource using its saved text and colors. A selected-color value of
     * 1 matches on the background color, and any other value matches on the foreground color; both
     * paths upload watches with threshold 0.
     */
    public static synchronized boolean waitForText(int mcdID, String libraryName, String categoryName, String resourceName, double timeoutInSeconds) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        TextResource res = (TextResource)findResource(libraryName, categoryName, ResourceID.TEXT, resourceName, getDeviceTypeId(deviceInterface));
        HelperWaitText helper = res.getAlwaysHelperWaitText();

        if (helper.getSelectedColor() == 1)
        {
            return waitForTextOnBackgroundColor(mcdID, helper.getTextBackground(), helper.getTextToWait(), timeoutInSeconds);
        }
        else
        {
            return waitForTextInForegroundColor(mcdID, helper.getTextForeground(), helper.getTextToWait(), timeoutInSeconds);
        }
    }


    /**
     * Resolves a library/category/name path into a wait for that text resource.
     */
    public static synchronized boolean waitForText(int mcdID, String resourcePath, double timeoutInSeconds)
    {
        String[] path = resolveResourcePath(resourcePath);

        return waitForText(mcdID, path[0], path[1], path[2], timeoutInSeconds);
    }




    /**
    Add a watch for the specified image on the device screen, using the thresholds of the
    device's image helper. Return the watch id, or 0 if the watch could not be added.
    */
    
    //NOTE: This is for internal use only, not intended to be called by tests.
    public static synchronized int uploadWatchImage(int mcdID, int[][] imageData) throws DeviceNotFoundException
    {
    	// The watch matches the whole uploaded image at a fixed position on the primary display
    	// only, using the thresholds of the device's stored image helper, which must exist.
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        BufferedImage image = ImageUtil.getBufferedImage(imageData);
        com.mc.api.device.helper.ImageHelper imageHelper = new ImageDataHelper(image);
        com.mc.api.device.helper.ImageHelper thresholdHelper = ImageHelperAPI.getImageHelper(mcdID);
        imageHelper.setAreaThreshold(thresholdHelper.getAreaThreshold());
        imageHelper.setColorThreshold(thresholdHelper.getColorThreshold());
        imageHelper.setPixelThreshold(thresholdHelper.getPixelThreshold());
        imageHelper.setFixed(true);
        imageHelper.setRegion(0, 0, image.getWidth(), image.getHeight());
        imageHelper.setSecondaryDisplay(false);
        try
        {
            return deviceInterface.addImageWatch(imageHelper);
        }
        catch (DeviceExecutionException e)
        {
            Log.error(e);
            return 0;
        }
    }

    // NOTE: This is for internal use only, not intended to be called by tests.
    public static synchronized int uploadWatchImage(int mcdID, int[][] imageData, int X, int Y, int width, int height, boolean isFixed) throws DeviceNotFoundException
    {
    	// Region checks use the array shape: the width is the length of row 0 and the height is
    	// the number of rows. For a 100-wide image, X 80 with width 30 ends at 110 and is
    	// rejected.
    	if (imageData != null)
        {
            int imgWidth = imageData[0].length;
            int imgHeight = imageData.length;
            if (X > imgWidth || (X + width) > imgWidth || Y > imgHeight || (Y + height) > imgHeight)
            {
                throw new RuntimeException("Invalid region (X, Y, width, height).");
            }
        }

        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        BufferedImage image = ImageUtil.getBufferedImage(imageData);
        com.mc.api.device.helper.ImageHelper imageHelper = new ImageDataHelper(image);
        imageHelper.setFixed(isFixed);
        imageHelper.setRegion(X, Y, width, height);
        imageHelper.setSecondaryDisplay(false);
        try
        {
            return deviceInterface.addImageWatch(imageHelper);
        }
        catch (DeviceExecutionException e)
        {
            Log.error(e);
            return 0;
        }
    }


    /**
     * Splits 0xRRGGBB into its channels and uploads a foreground-color text watch with threshold
     * 0. Returns the watch id, or 0 when the device rejects the watch.
     */
    public static synchronized int uploadWatchTextInForegroundColor(int mcdID, int foregroundColor, String text) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        int r = (foregroundColor >> 16) & (0xFF);
        int g = (foregroundColor >> 8) & (0xFF);
        int b = (foregroundColor) & (0xFF);

        com.mc.api.device.helper.TextHelper helper = new TextForegroundHelper(new Color(r, g, b), 0);
        try
        {
            return deviceInterface.addTextWatch(text, helper);
        }
        catch (DeviceExecutionException e)
        {
            Log.error(e);
            return 0;
        }
    }


    /**
     * Background-color variant of the text watch above: same channel split, threshold 0, and 0 as
     * the id when the device rejects it.
     */
    public static synchronized int uploadWatchTextOnBackgroundColor(int mcdID, int backgroundColor, String text) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        int r = (backgroundColor >> 16) & (0xFF);
        int g = (backgroundColor >> 8) & (0xFF);
        int b = (backgroundColor) & (0xFF);

        com.mc.api.device.helper.TextHelper helper = new TextBackgroundHelper(new Color(r, g, b), 0);
        try
        {
            return deviceInterface.addTextWatch(text, helper);
        }
        catch (DeviceExecutionException e)
        {
            Log.error(e);
            return 0;
        }
    }


    /**
     * Reads an image file into a row-major array indexed [y][x] of packed ARGB ints, the format
     * that the imageData parameters above take; a 640x480 image gives 480 rows of 640 values.
     */
    public static synchronized int[][] getImageData(String imagePath) throws IOException
    {
        // Read the image
        BufferedImage bufferedImage = ImageIO.read(new File(imagePath));

        // Initialize the pixel array
        int[][] imageData = new int[bufferedImage.getHeight()][bufferedImage.getWidth()];
        for (int y = 0; y < bufferedImage.getHeight(); y++)
        {
            for (int x = 0; x < bufferedImage.getWidth(); x++)
            {
                // getRGB returns the pixel in the default sRGB ARGB form, so alpha sits in the top
                // byte.
                imageData[y][x] = bufferedImage.getRGB(x, y);
            }
        }
        return imageData;
    }


    /**
     * PNG bytes of the current screen, or null when no image could be read; read errors are
     * logged. Unlike getSnapshot there is no lock check and no rotation.
     */
    public static synchronized byte[] getCurrentImageInPNG(int mcdID) throws DeviceNotFoundException
    {
        BufferedImage bufferedImage = null;
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        try
        {
            bufferedImage = ImageUtil.toBufferedImage(deviceInterface.getCurrentImage());

        }
        catch (Exception e)
        {
            Log.error(e);
        }

        if (bufferedImage != null)
        {
            return ImageUtil.toPngArray(bufferedImage);
        }

        return null;
    }


    /**
     * Width of the current screen image, or 0 when it could not be read.
     */
    public static synchronized int getCurrentImageWidth(int mcdID) throws DeviceNotFoundException
    {
        RenderedImage image = null;
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        try
        {
            image = deviceInterface.getCurrentImage();
        }
        catch (Exception e)
        {
            Log.error(e);
        }

        if (image != null)
        {
            return image.getWidth();
        }
        else
        {
            return 0;
        }
    }


    /**
     * Height of the current screen image, or 0 when it could not be read.
     */
    public static synchronized int getCurrentImageHeight(int mcdID) throws DeviceNotFoundException
    {
        RenderedImage image = null;
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        try
        {
            image = deviceInterface.getCurrentImage();
        }
        catch (Exception e)
        {
            Log.error(e);
        }

        if (image != null)
        {
            return image.getHeight();
        }
        else
        {
            return 0;
        }
    }


    /**
     Wait until the specified watches have been satisfied or the given number of seconds has
     expired. Return the watch id of the watch that was found, or 0 if none were found.

     @param watchIDs array containing watch ids that may be satisfied.
     @param timeoutInSeconds the maximum number of seconds to wait for any of the listed
     matches.
     @return The watch id of the watch that was satisfied, or zero (0) if none were
     satisfied.
     */
    public static synchronized int startWatch(int mcdID, int[] watchIDs, double timeoutInSeconds) throws DeviceNotFoundException
    {
    	// Waits on the device for any of the given watch ids, with the timeout converted to
    	// milliseconds. Only the first entry of the returned matches is examined: its id is
    	// returned if it matched, and 0 is returned for no match, a null id array or an error.
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        if (watchIDs != null)
        {
            WatchMatch matches[] = null;
            try
            {
                WatchResult result = deviceInterface.waitEvent(watchIDs, (long)(timeoutInSeconds*1000));
                matches = result.getMatches();
            }
            catch (Exception e)
            {
                Log.error(e);
            }

            // An empty match list, or a wait that threw, falls through to the 0 result.
            if (matches != null && matches.length > 0)
            {
                if (matches[0].isMatched())
                {
                    return matches[0].getWatchID();
                }
            }
        }

        return 0;
    }

    /**
     * Connects or disconnects the charger, logs any error, and then pauses one second before
     * returning; the other hardware setters below follow the same pattern.
     */
    public static synchronized void setPowerChargerState(int mcdID, boolean connect) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        Log.info("------------- DeviceAPI-->setPowerChargerState(), connect === ["+connect+"]");
        
        try
       {
           deviceInterface.setHardwareState(HardwareHelper.HardwareCommand.CHARGER, connect);
       }
       catch(Exception e)
      {
          Log.error(e);
      }

         try
            {
               Thread.sleep(1000);
            }
           catch(InterruptedException e )
           {
           }

    }

    /**
     * Connects or disconnects the battery, logs any error, then pauses one second.
     */
    public static synchronized void setBatteryState(int mcdID, boolean connect) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        Log.info("------------- DeviceAPI-->setBatteryState(), connect === ["+connect+"]");

        try
       {
           deviceInterface.setHardwareState(HardwareHelper.HardwareCommand.BATTERY, connect);
       }
       catch(Exception e)
      {
          Log.error(e);
      }

         try
            {
               Thread.sleep(1000);
            }
           catch(InterruptedException e )
           {
           }

    }

    /**
     * Sets the flip hardware state, which getSnapshot and waitForImage read for their rotation
     * case, then pauses one second.
     */
    public static synchronized void setFlipState(int mcdID, boolean open) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        Log.info("------------- DeviceAPI-->setFlipState(), open === ["+open+"]");
      
       try
       {
           deviceInterface.setHardwareState(HardwareHelper.HardwareCommand.FLIP, open);
       }
       catch(Exception e)
      {
          Log.error(e);
      }
         try
            {
               Thread.sleep(1000);
            }
           catch(InterruptedException e )
           {
           }

    }

     /**
      * Connects or disconnects the data cable, logs any error, then pauses one second.
      */
     public static synchronized void setDataCableState(int mcdID, boolean connect) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        Log.info("------------- DeviceAPI-->setDataCableState(), connect === ["+connect+"]");

       try
       {
           deviceInterface.setHardwareState(HardwareHelper.HardwareCommand.DATA_CABLE, connect);
       }
       catch(Exception e)
      {
          Log.error(e);
      }
         try
            {
               Thread.sleep(1000);
            }
           catch(InterruptedException e )
           {
           }

    }

    /**
     * Turns the camera light on or off, logs any error, then pauses one second.
     */
    public static synchronized void setCameraLightState(int mcdID, boolean on) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        Log.info("------------- DeviceAPI-->setCameraLightState(), on === ["+on+"]");
       try
       {
           deviceInterface.setHardwareState(HardwareHelper.HardwareCommand.CAMERA_LIGHT, on);
       }
       catch(Exception e)
      {
          Log.error(e);
      }
         try
            {
               Thread.sleep(1000);
            }
           catch(InterruptedException e )
           {
           }
    }

    /**
     * Registers a wrapper that converts each frame into an int array and passes it, with its frame
     * index, to the caller's listener. The wrapper is remembered under the caller's listener so it
     * can be removed later. A null listener throws InvalidImageListenerException.
     */
    public static synchronized void addImageListener(int mcdID, final IImageListener imageListener) throws DeviceNotFoundException, InvalidImageListenerException
    {
        if (imageListener != null)
        {
        	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

            // The wrapper drops the device and secondary-display arguments; only the converted
            // pixels and the frame index reach the caller.
            DeviceImageListener imageEventListener = new DeviceImageListener()
            {
                public void eventImageData(com.mc.api.device.Device device, RenderedImage image, int frameIndex, boolean secondaryDisplay)
                {
                    imageListener.imageDataReceived(ImageUtil.imageToInts(image), frameIndex);
                }
            };

            // The wrapper is stored before registration, so the map entry exists even when the
            // registration below fails and is only printed.
            s_imageListeners.put(imageListener, imageEventListener);
            try {
            	deviceInterface.addImageListener(imageEventListener);
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        else
        {
            throw new InvalidImageListenerException("The Image Listener is invalid.");
        }
    }


    /**
     * Registers a wrapper that passes raw audio bytes to the caller's listener and remembers it
     * for removal. Registration errors are logged; a null listener throws
     * InvalidAudioListenerException.
     */
    public static synchronized void addAudioListener(int mcdID, final IAudioListener audioListener) throws DeviceNotFoundException, InvalidAudioListenerException
    {
        if (audioListener != null)
        {
        	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

            DeviceAudioListener audioOutWorker = new DeviceAudioListener()
            {
                public void eventAudioData(com.mc.api.device.Device device, byte[] audioData)
                {
                    audioListener.audioDataReceived(audioData);
                }
            };

            s_audioListeners.put(audioListener, audioOutWorker);
            try
            {
                deviceInterface.addAudioListener(audioOutWorker);
            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }
        else
        {
            throw new InvalidAudioListenerException("The Audio Listener is invalid.");
        }
    }


    /**
     * Looks up the wrapper created by addImageListener, unregisters it from the device and then
     * forgets it.
     */
    public static synchronized void removeImageListener(int mcdID, IImageListener imageListener) throws DeviceNotFoundException, InvalidImageListenerException
    {
        if (imageListener != null)
        {
        	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

            DeviceImageListener imageEventListener = s_imageListeners.get(imageListener);

            deviceInterface.removeImageListener(imageEventListener);
            s_imageListeners.remove(imageListener);
        }
        else
        {
            throw new InvalidImageListenerException("The Image Listener is invalid.");
        }
    }


    /**
     * Looks up the wrapper created by addAudioListener and unregisters it; a listener that was
     * never added is ignored.
     */
    public static synchronized void removeAudioListener(int mcdID, IAudioListener audioListener) throws DeviceNotFoundException, InvalidAudioListenerException
    {
        if (audioListener != null)
        {
        	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

            DeviceAudioListener audioOutWorker = s_audioListeners.get(audioListener);

            if (audioOutWorker != null)
            {
                deviceInterface.removeAudioListener(audioOutWorker);
                s_audioListeners.remove(audioListener);
            }
        }
        else
        {
            throw new InvalidAudioListenerException("The Audio Listener is invalid.");
        }
    }


    /**
     * Clamps the buffer to 0-500 ms, so 750 becomes 500 and -20 becomes 0, then enables audio with
     * it on one device. Errors, including a missing device, are logged.
     */
    public static synchronized void setAudioBufferTime(int mcd, int bufferMilliseconds)
    {
        if (bufferMilliseconds > 500)
        {
            bufferMilliseconds = 500;	// Maximum 0.5 second
        }
        else if (bufferMilliseconds < 0)
        {
            bufferMilliseconds = 0;
        }
        try
        {
            HardwareHelper.AudioHardwareHelper helper = new HardwareHelper.AudioHardwareHelper();
            helper.setAudioState(true, bufferMilliseconds);
            getDevice(mcd).setHardwareState(helper);
        }
        catch(Exception e)
        {
            Log.error(e);
        }

    }

    /**
     * Same clamping, applied to every device returned by Device.getAll() with one shared helper; a
     * failure on one device is logged and the loop continues.
     */
    public static synchronized void setAudioBufferTime(int bufferMilliseconds)
    {
        if (bufferMilliseconds > 500)
        {
            bufferMilliseconds = 500;	// Maximum 0.5 second
        }
        else if (bufferMilliseconds < 0)
        {
            bufferMilliseconds = 0;
        }
        HardwareHelper.AudioHardwareHelper helper = new HardwareHelper.AudioHardwareHelper();
        helper.setAudioState(true, bufferMilliseconds);

        for (com.mc.api.device.Device device : com.mc.api.device.Device.getAll())
        {
            try
            {
               device.setHardwareState(helper);
            }
            catch(Exception e)
            {
                Log.error(e);
            }
        }
    }

    /**
     * Central lookup used by nearly every method: maps an MCD id to the API device and turns a
     * NoSuchDeviceException or a null result into DeviceNotFoundException.
     */
    protected static synchronized com.mc.api.device.Device getDevice(int mcdID) throws DeviceNotFoundException
    {
        com.mc.api.device.Device apiDevice = null;

        try
        {
            apiDevice = com.mc.api.device.Device.get(mcdID);
        }
        catch (NoSuchDeviceException e)
        {
            throw new DeviceNotFoundException(e.getMessage());
        }

        if (apiDevice == null)
        {
            throw new DeviceNotFoundException("Device " + mcdID +" not found. Invalid MCD or device not assigned.");
        }

        return apiDevice;
    }


    /**
     * Extracts screen text with the given, stored or default black foreground helper. A helper
     * with a resource path is handled by the text-resource extraction instead. Returns null when
     * extraction fails; the error is logged.
     */
    public static String extractText(int mcdID, com.mc.api.device.helper.TextHelper textHelper) throws DeviceNotFoundException
    {
        Object currentHelper = textHelper;
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        String text = null;
       
        boolean usesDefaultHelper = false;
        
        // If no textHelper is created, get a default one.
        if (currentHelper == null)
        {
        	Log.info("DeviceAPI->extractText(), get textHelper from TextHelperAPI.");
            currentHelper = TextHelperAPI.getTextHelper(mcdID);
            usesDefaultHelper = true;
        }
        // Use the default helper if no customized helper is created.
        if (currentHelper == null)
        {
            currentHelper = new TextForegroundHelper(Color.BLACK, 0); //Foreground helper with 0 threshold specifies the black color         
        }        

        // Only this package's TextHelper can carry a resource path; other helper types go straight
        // to the device.
        if (TextHelper.class.isAssignableFrom(currentHelper.getClass()) && ((TextHelper)currentHelper).getResourcePath() != null)
        {
        	Log.info("DeviceAPI->extractText(), use resource path.");
            text = extractText(mcdID, ((TextHelper)currentHelper).getResourcePath());
        }
        else
        {
            try
            {
                text = deviceInterface.extractText((com.mc.api.device.helper.TextHelper)currentHelper);

            }
            catch (Exception e)
            {
                Log.error(e);
            }
        }
        
        if (usesDefaultHelper) {
        	TextHelperAPI.removeTextHelper(mcdID);
        }
        
        return text;
    }

    
    /**
     * Lists the scripts visible to the logged-in client. Returns null after any error, which
     * callScript treats as script not found.
     */
    public static Wrappers.ListScriptsReturn listScripts()
    {
        try
        {
            return ScriptAPIObm.listScriptsClient(GlobalContext.getGlobalContext().getDataAccess());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

     /**
      * Runs a script for the given MCD ids using the given or stored script helper; the stored
      * helper is looked up for the first MCD in the list. A script path takes precedence over a
      * scriptset id, and -1 marks the id as unset. Returns null for an empty assignment or a
      * missing helper, otherwise what the chosen callScript returns.
      */
     public static String callScript(int[] deviceSlotAssignment, ScriptHelper scriptHelper)
     {
	String rc=null;
        if (deviceSlotAssignment == null || deviceSlotAssignment.length == 0)
        {
            Log.info("No device slot assignment.");
            return rc;
        }
    	boolean usesDefaultHelper = false;
        
        if (scriptHelper == null)
        {
        	Log.info("DeviceAPI->callScript, get scriptHelper from ScriptHelperAPI.");
        	scriptHelper = ScriptHelperAPI.getScriptHelper(deviceSlotAssignment[0]);
            usesDefaultHelper = true;
        }
        if(scriptHelper == null) {
        	Log.info("DeviceAPI->callScript, scriptHelper is null.");
        	rc = null;
        } else {
        if(scriptHelper.getScriptPath() != null) {
        	Log.info("DeviceAPI->callScript, use script path.");
		    	rc=callScript(scriptHelper.getScriptPath(), deviceSlotAssignment, scriptHelper.getCallback());
	    	} else if (scriptHelper.getScriptsetID() != -1) {
	    		Log.info("DeviceAPI->callScript, use scriptset ID.");
                rc=callScript(scriptHelper.getScriptsetID(), deviceSlotAssignment, scriptHelper.getCallback(), scriptHelper.isLockDevices());
            }
    	// The stored helper is removed only when a helper was found; the null branch has nothing
    	// to remove.
    	if (usesDefaultHelper) {
    		ScriptHelperAPI.removeScriptHelper(deviceSlotAssignment[0]);
    	}
    }
	return rc;
    }

    public static String callScript(String scriptPath, int[] deviceSlotAssignment)
    {
        return callScript(scriptPath, deviceSlotAssignment, null);
    }

    /**
     * Finds the script whose listed path equals scriptPath, ignoring case, and runs it by its
     * listed id. The returned string is the run's result URL or null on a match, and otherwise a
     * stored failure reason; getResourceExecutionFailureReason tells the two apart through the
     * status flag.
     */
    public static String callScript(String scriptPath, int[] deviceSlotAssignment, ITestCallback callback)
    {
        s_resourceExecutionStatus = false;

        if (scriptPath != null)
        {
            // Forward slashes become backslashes to match the listed form, so "Folder/Login" is
            // compared as "Folder\Login".
            scriptPath = scriptPath.replace('/', '\\');
        }

        Wrappers.ListScriptsReturn retVal = listScripts();

        if (retVal != null)
        {
            if (retVal.isSuccess())
            {
                Wrappers.ScriptWrapper[] scripts = retVal.getScriptWrappers();

                for (Wrappers.ScriptWrapper script : scripts)
                {
                    if (script.getPath().equalsIgnoreCase(scriptPath))
                    {
                        return callScript(script.getId(), deviceSlotAssignment, callback);
                    }
                }
                // The reason is stored as well as returned, so getResourceExecutionFailureReason
                // reports it while the status is false.
                s_resourceExecutionFailureReason = "Script \'" + scriptPath + "\' not found.";
                return s_resourceExecutionFailureReason;
            }
            else
            {
                s_resourceExecutionFailureReason = retVal.getErrorMessage();
                return s_resourceExecutionFailureReason;
            }
        }
        else
        {
            s_resourceExecutionFailureReason = "Script \'" + scriptPath + "\' not found.";
            return s_resourceExecutionFailureReason;
        }
    }

    public static String callScript(int scriptsetId, int[] deviceSlotAssignment, ITestCallback callback)
    {
        return callScript(scriptsetId, deviceSlotAssignment, callback, false);
    }

    public static String callScript(int scriptsetId, int[] deviceSlotAssignment)
    {
        return callScript(scriptsetId, deviceSlotAssignment, null);
    }

    /**
     * Runs a saved script through a TestManager: resolves the scriptset to a script, maps the
     * given MCD ids onto the script's devices, records results through a recorder that also
     * forwards events to the callback, and executes. Stores the run's success and message for
     * getResourceExecutionFailureReason and returns the result page URL when a schedule result was
     * uploaded, else null.
     */
    public static String callScript(int scriptsetId, int[] deviceSlotAssignment, final ITestCallback callback, boolean lockDevices)
    {
        DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
        EnsembleManager ensembleManager = GlobalContext.getGlobalContext().getEnsembleManager();
        s_resourceExecutionStatus = false;
        String resultURL = null;

        AbstractTestManager testManager = new TestManager(AbstractTestConsole.MODE_DATABASE);
        testManager.setShouldAuthorizeUser(false);
        // Without lockDevices the run is marked as executed from a test suite; with it the flag is
        // left as the manager sets it.
        if (!lockDevices)
        {
            testManager.setExecutedFromTestSuite(true);
        }
        int scriptId = 0;
        testManager.loadScriptData(scriptId, dataAccess, ensembleManager);

        // Resolves the scriptset to its checked-out or latest script version; -1 comes back when
        // the scriptset is not found within the wait.
        scriptId = getScriptIDFromScriptsetID(scriptsetId);

        testManager.loadScriptData(scriptId, dataAccess, ensembleManager);
        com.mc.obmodel.Script script = dataAccess.findObjectWait(com.mc.obmodel.Script.class, scriptId, 10);
        testManager.setActiveScript(script);
        Vector<String> deviceSlots = new Vector<String>();
        ScriptDevice[] scriptDevices = script.getScriptDevices();
        // Slot array sized for ten, so the slot index used below, j with an assignment and i
        // without, must stay below 10.
        Device[] devices = new Device[10];
        // Script devices are sorted with the alphabetical comparator, so i, and with it the
        // script-side number in each pair, follows that order.
        Arrays.sort(scriptDevices, new ScriptDeviceAlphaComparator());
        for (int i=0; i<scriptDevices.length; i++)
        {
            if (deviceSlotAssignment != null)
            {
                for (int j=0; j<deviceSlotAssignment.length; j++)
                {
                    // Pairs are written as "callerSlot=scriptDevice", both 1-based. For example
                    // assignment {5012, 0} with sorted script devices on jumper positions 4001 and
                    // 5012 matches j 0 with i 1, adding "1=2" and filling devices[0]. A 0 entry
                    // never matches.
                    if (deviceSlotAssignment[j]!=0 && deviceSlotAssignment[j] == scriptDevices[i].getDevice().getJumperPosition())
                    {
                        deviceSlots.add("" + (j + 1) + "=" + (i + 1));
                        devices[j]=scriptDevices[i].getDevice();
                        break;
                    }
                }
            }
            else
            {
                // Without an assignment, each script device's own 0-based slot number maps to its
                // sorted position: slot 0 at i 0 gives "1=1". A negative slot adds no pair.
                int index = scriptDevices[i].getSlotNum();
                if (index >= 0)
                {
                    deviceSlots.add("" + (index + 1) + "=" + (i + 1));
                    devices[i]=scriptDevices[i].getDevice();
                }
            }
            // Without an assignment every script device is placed at its sorted index, including
            // one with a negative slot.
            if (deviceSlotAssignment == null)
                devices[i]=scriptDevices[i].getDevice();
        }
        // Forwarding recorder: step and start events reach the callback before the base recorder,
        // while completion goes to the base recorder first and then to the callback.
        ScriptResultRecorder resultRec = new ScriptResultRecorder(script, devices, ensembleManager, false)
        {
            @Override
            public void eventTestStatusAtStepStart(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String, String> variables, int originalPos)
            {
                if (callback != null)
                {
                    callback.eventTestStatusAtStepStart(deviceIF, scriptID, stepID, stepDesc, variables, originalPos);
                }
                super.eventTestStatusAtStepStart(deviceIF, scriptID, stepID, stepDesc, variables, originalPos);
            }

            @Override
            public void eventTestStatusAtStepEnd(DeviceIF deviceIF, int scriptID, int stepID, String stepDesc, Map<String, String> variables, int originalPos)
            {
                if (callback != null)
                {
                    callback.eventTestStatusAtStepEnd(deviceIF, scriptID, stepID, stepDesc, variables, originalPos);
                }
                super.eventTestStatusAtStepEnd(deviceIF, scriptID, stepID, stepDesc, variables, originalPos);
            }

            @Override
            public void eventTestStarted(int scriptID, String scriptName)
            {
                if (callback != null) callback.eventTestStarted(scriptID, scriptName);
                super.eventTestStarted(scriptID, scriptName);
            }

            @Override
            public void eventTestCompleted(int scriptID, String scriptName, TestResult result)
            {
                super.eventTestCompleted(scriptID, scriptName, result);
                if (callback != null) callback.eventTestCompleted(scriptID, scriptName, result);
            }
        };

        testManager.getTestConsole().setScriptResultRecorder(resultRec);
        // The device set is built from the whole array, so any unfilled slots add a single null
        // entry.
        ScriptGen scriptGen = new ScriptGen(script, null, true, new HashSet<Device>(Arrays.asList(devices)));
        TestScript testScript = scriptGen.generateScript();
        TestResult testResult = ((TestManager)testManager).execute(testScript, deviceSlots.toArray(new String[0]), null);
        // Success and message are kept in the statics read by getResourceExecutionFailureReason.
        s_resourceExecutionStatus = testResult.getScriptSuccess();
        s_resourceExecutionFailureReason = testResult.getResultMessage();

        UploadScheduleResultResponse uploadResult = testManager.getTestConsole().getUploadScheduleResultResponse();
        // The result URL is built only when the console holds an upload response for this run.
        if (uploadResult != null)
        {
            resultURL = BrowserControl.buildScriptResultURL(script.getDataAccess(), uploadResult.getScheduleResultID(), uploadResult.getResultID());
        }

        try
        {
            // Pauses five seconds after the run before returning the URL; an interrupt is logged
            // and ends the pause early.
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {
            Log.error(e);
        }
        return resultURL;
    }


    /**
     * A checked-out scriptset runs its checked-out working version, any other its latest version.
     */
    private static int getScriptIDFromScriptsetID(int scriptsetId)
    {
        DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();
        // Wait for the script set to be loaded
        Scriptset scriptset = dataAccess.findObjectWait(Scriptset.class, scriptsetId, 5);
        if (scriptset != null)
        {
            int scriptID = -1;
            if (scriptset.getIsCheckedOut())
            {
                scriptID = scriptset.getCheckedOutScriptWID();
            }
            else
            {
                scriptID = scriptset.getLatestScriptWID();
            }
            return scriptID;
        }
        return -1;
    }


    /**
     * Starts recording through a new VideoRecordingManager on the device's ensemble interface and
     * returns its session id: the first call returns 1, the next 2, and so on.
     */
    public static synchronized int startVideo(int mcdID, String fileName, int frameRate, boolean isAudioRequired, String mediaFormat) throws
                    DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        DeviceIF deviceIF = getDeviceIF(deviceInterface);
        VideoRecordingManager videoRecordingManager = new VideoRecordingManager(deviceIF, fileName, frameRate, isAudioRequired, mediaFormat);
        s_videoRecordingManagers.put(s_videoRecordingSessionID, videoRecordingManager);
        videoRecordingManager.startRecordingVideo();
        return s_videoRecordingSessionID++;
    }

    /**
     * Validates the device, then stops the recording and writes it to file. An unknown id throws
     * InvalidSessionIDException. The manager stays in the map, so a second stop for the same id
     * throws VideoIsStoppedException.
     */
    public static synchronized void stopVideo(int mcdID, int sessionID) throws DeviceNotFoundException, InvalidSessionIDException,
                    VideoIsStoppedException
    {
        getDevice(mcdID);
        VideoRecordingManager videoRecordingManager = s_videoRecordingManagers.get(sessionID);

        if (videoRecordingManager == null)
        {
            throw new InvalidSessionIDException("Invalid session ID: " + sessionID);
        }

        if (videoRecordingManager.isVideoStopped())
        {
            throw new VideoIsStoppedException("Video has already been stopped.");
        }

        videoRecordingManager.stopRecordingVideo();
        videoRecordingManager.dumpVideoToFile();

    }

    /**
     * True when the backlight hardware state reads on.
     */
    public static synchronized boolean getBacklightOn(int mcdID) throws DeviceNotFoundException
    {
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
        return deviceInterface.getHardwareState(HardwareHelper.HardwareCommand.BACKLIGHT).getState();
    }


    public static synchronized void logoutSession()
    {
    }

    /**
     * Runs an action given by a full path starting with com or /com, using every current variable
     * as a parameter and this MCD as the primary device. Returns 1 on success, 0 on failure, and
     * -1 for a null or invalid path, a result that is neither, or any error.
     */
    public static int executeActionWithCompletePath(int mcdID, String resourcePath) throws DeviceNotFoundException, ScriptFailureException, NoSuchDeviceException {
    	
    	try
        {
            // Generated project classes are loaded through the project loader, so it is installed
            // on this thread before the lookup.
            Thread.currentThread().setContextClassLoader(s_projectLoader);
            
            StringBuffer classpath = new StringBuffer();
               
            if (resourcePath == null) {
            	return -1;
            }
            
            // Backslashes become forward slashes, so "\com\x" and "/com/x" are handled alike.
            String path = resourcePath.replace("\\", "/");
            
            if (!(path.startsWith("/com") || path.startsWith("com"))) {
            	Log.error("Script path is invalid");
            	return -1;
            }
            
            // Drops a single leading slash by blanking it and trimming: "/com/x" becomes "com/x".
            if (path.startsWith("/com")) {
            	StringBuffer newBuffer = new StringBuffer(path);
            	newBuffer.setCharAt(0, ' ');
            	path = newBuffer.toString().trim();
            }
                      
            // Part 2 is the project name. For "com/cust/My Project/actions/Do It" the project is
            // initialized under "My Project", then that part is lowercased, and every space in
            // every part becomes an underscore, giving "com/cust/my_project/actions/Do_It".
            String[] pathParts = path.split("/");
            if (pathParts != null && pathParts.length > 1) {
            	GlobalContext.getGlobalContext().initProject(pathParts[2]);
            	pathParts[2] = pathParts[2].toLowerCase(Locale.getDefault());
            	for (int i = 0; i < pathParts.length; ++i) {
            		String pathPart = pathParts[i];
            		pathPart = pathPart.replace(" ", "_");
            		classpath.append(pathPart);
            		if (i < pathParts.length - 1) {
            			classpath.append("/");
            		}
            	}
            }
            
            Action action = Action.get(classpath.toString());
            
            // Every current variable is passed to the action as a parameter under its own name.
            ConcurrentHashMap<String, String> parameterMap = VariableHelperAPI.getVariableMap();
            ActionHelper actionHelper = new ActionHelper();
            actionHelper.setPrimaryDevice(com.mc.api.device.Device.get(mcdID));
                       
            for (String key : parameterMap.keySet()) {
                actionHelper.setParameter(key, parameterMap.get(key));
            }
            
            ScriptResult result = action.execute(actionHelper);                                      
            
            // The action's result is nested under the device's current script result, labeled with
            // the original path, and recorded as the last command.
            IScriptContext context = Script.getCurrentContext(com.mc.api.device.Device.get(mcdID));
            if (context != null && context.getScriptResult() != null) {              
            	context.getScriptResult().appendChildResult(result, resourcePath);
            	setResultParameters(resourcePath, com.mc.api.device.Device.get(mcdID), mcdID);
            }

            if (result != null && result.getReturn().isSuccess()) {
            	return 1;
            } else if (result != null && result.getReturn().isFail()) {
            	return 0;
            } else {
            	return -1;
            }
        }
        catch (Exception e)
        {
            Log.error(e);
        }
    return -1;
    }
    
    /**
     * Runs an action named relative to the current project. Full paths starting with /com or \com,
     * and calls made before any project is set, go to executeActionWithCompletePath. Otherwise the
     * name is resolved under "actions/", and through getClassPath when that lookup fails. Project
     * variables are pushed into the helper before the run and read back from the result after it.
     * Returns 1, 0 or -1 as executeActionWithCompletePath does.
     */
    public static int executeAction(int mcdID, String actionPath) throws 
    		DeviceNotFoundException, ScriptFailureException, NoSuchDeviceException {
    	  
    	Thread.currentThread().setContextClassLoader(s_projectLoader);
    	
        StringBuffer classpath = new StringBuffer();
        
        try
         {     
            if (actionPath == null) {
            	return -1;
            }
            
            if (s_projectName == null || actionPath.startsWith("\\com") || actionPath.startsWith("/com")) {
            	return executeActionWithCompletePath(mcdID, actionPath);
            }
            
            String path = null;
            
            // Names already starting with "action" are used as given; others get the "actions/"
            // prefix, so "Login" is resolved as "actions/Login".
            if (actionPath.startsWith("action")) {
            	path = NameUtils.findFullPath(s_projectName, actionPath);
            }
            else {
            	path = NameUtils.findFullPath(s_projectName, "actions/" + actionPath);
            }
            
            Action action = null;
            try            
            {
              action = Action.get(path);
            } catch (Exception e)
            {
            	Log.error(e);
            }
            
            
            // Fallback when the first lookup fails or returns null: build the
            // com/customer/project/actions/... form directly.
            if (action == null) {
            	getClassPath(actionPath, classpath, "actions");
            	action = Action.get(classpath.toString());
            }
            
            
            ConcurrentHashMap<String, String> parameterMap = VariableHelperAPI.getVariableMap();
            ActionHelper actionHelper = new ActionHelper();
            actionHelper.setPrimaryDevice(com.mc.api.device.Device.get(mcdID));
            
            for (String key : parameterMap.keySet()) {
                actionHelper.setParameter(key, parameterMap.get(key));
            }
            // Project variables are applied after the variable map, so for the same name the
            // project value is what the action sees.
            VariableHelperAPI.updateProjectVariables(s_project, actionHelper);
            

            ScriptResult result = action.execute(actionHelper);
                      

            IScriptContext context = Script.getCurrentContext();
            
            if (context.getScriptResult() != null) {
            	context.getScriptResult().appendChildResult(result, actionPath);
               	setResultParameters(actionPath, com.mc.api.device.Device.get(mcdID), mcdID);
            }
                 
            // Copies the project variable values back from the action's result once the run is
            // over.
            VariableHelperAPI.getAllProjectVariableValues(s_project, result);
           


            if (result != null && result.getReturn().isSuccess())
            {
                return 1;
            }
            else if (result != null && result.getReturn().isFail())
            {
                return 0;
            }
        }
        catch (Exception e)
        {
            Log.error(e);
        }
        return -1;
    }

    
    /**
     * Turns the project content path into the fully qualified name of the project's Project class:
     * "com/cust/demo" becomes "com.cust.demo.Project".
     */
    private static String getProjectPath() {
    	String projectPath = s_projectLoader.getProjectContentPath() + "/" + "Project";
    	return projectPath.replaceAll("/", "\\.");
    
    }
    
    /**
     * Sends an orientation change to a device with an accelerometer. The helper carries the
     * orientation's network id, a turn command string and a flip-closed flag. Returns 0 once sent,
     * and -1 for a device without an accelerometer or for any error.
     */
    public static int setDeviceOrientation(int mcd, Orientation orientation)
    {
        try
        {
                final com.mc.api.device.Device device = getDevice(mcd);
                DeviceIF deviceIF = getDeviceIF(device);
                if (!deviceIF.getDevice().getIsAccelerometer())
                        return -1;                
                HardwareHelper.OrientationHelper helper = new HardwareHelper.OrientationHelper();
                helper.setOrientation(orientation.getNetID());                
                
                String sendString = "";                
                boolean enableFlipClosed = false;
                                
                // Vertical turns the flip-closed flag on only when the device's image overwrite
                // setting equals the exact list below, compared ignoring case; left and right
                // always turn it on. Any other orientation sends an empty command with the flag
                // off.
                if (orientation == Orientation.CLOSED_VERTICAL) {
                	sendString = "[TurnVertical]";                	
                	if(deviceIF != null && deviceIF.getDevice()!= null && deviceIF.getDevice().getAccelImageOverwrite()!= null
                            && deviceIF.getDevice().getAccelImageOverwrite().equalsIgnoreCase("ClosedVerticalClosed;ClosedLSourceV270;ClosedRSourceL180"))
                    {
                		enableFlipClosed = true;
                    }
                	else {
                		enableFlipClosed = false;
                	}
                }
                else if(orientation == DeviceAPI.RIGHT)
                {
                	sendString = "[TurnRight]";
                	
                	enableFlipClosed = true;                
                }
                else if (orientation == DeviceAPI.LEFT){
                	sendString = "[TurnLeft]";
                	
                	enableFlipClosed = true;                                	                
                }               
                
                // The command string and the flag are set on the same helper that already carries
                // the orientation id, and everything goes out in one hardware call.
                helper.setSendString(sendString);
                helper.setState(enableFlipClosed);
                
                device.setHardwareState(helper);
                return 0;
        }
        catch (Exception e)
        {
        	Log.error(e);
        	return -1;
        }
    }

    public static Project getProject() {
    	return s_project;
    }
    
    /**
     * Builds a class path from a project-relative name: "com/", the lowercased class-style
     * customer name, "/", the class-style project name, then the prefix folder unless resourcePath
     * already starts with it, then each part in class-style form followed by "/", with the last
     * part appended once more. Parts a and b under prefix "states" give com/C/P/states/A/B/B, with
     * A and B the converted parts.
     */
    private static void getClassPath(String resourcePath, StringBuffer classpath, String prefix) {
   	String path = resourcePath.replace("\\", "/");
   	// The project name is lowercased before conversion and the customer name after it.
   	String projectName = s_projectName.toLowerCase(Locale.getDefault());
   	String customerName = GlobalContext.getGlobalContext().getDataAccess().getCustomer().getName();
   	projectName = NameUtils.toClassName(projectName);
   	customerName = NameUtils.toClassName(customerName);
   	customerName = customerName.toLowerCase(Locale.getDefault());
    	   	   	
    	String []pathParts = path.split("/");
        if (pathParts != null && pathParts.length >= 1) {
        	   // Initializes the current project in the global context before the path is used.
        	   GlobalContext.getGlobalContext().initProject(s_projectName);
        	   classpath.append("com/");
        	   classpath.append(customerName);
        	   classpath.append("/");
        	   classpath.append(projectName);
        	   // A name already starting with the prefix, such as "states/Home" for prefix
        	   // "states", gets no second prefix folder.
        	   if (!resourcePath.startsWith(prefix)) {
        		   classpath.append("/");
        		   classpath.append(prefix);
        		   classpath.append("/");
        	   }
        	   for (int i = 0; i < pathParts.length; ++i) {
        		String pathPart = NameUtils.toClassName(pathParts[i]);
        		classpath.append(pathPart);
        		classpath.append("/");
        		if (i == pathParts.length - 1) {
        			classpath.append(pathPart);
        		}
        	   }
        }
    }
 
    /**
     * Runs a legacy resource. A key resource at that path is sent as keys and gives "Success".
     * Failing that, a macro resource runs its first scriptset on this device through callScript
     * and returns that call's string. "Failure" is returned when neither applies; lookup errors
     * for either kind are logged and the next kind is tried.
     */
    public static synchronized String executeLegacyAction(int mcdID, String resourcePath) throws DeviceNotFoundException, ScriptFailureException, NoSuchDeviceException
    {
        s_resourceExecutionStatus = false;

            String[] path = resolveResourcePath(resourcePath);

            com.mc.api.device.Device deviceInterface = getDevice(mcdID);

            //check key resource
            try
            {
                // Key resources are tried first; a path with no key resource throws from
                // findResource, and that is logged before the macro check.
                KeyResource keyResource = (KeyResource)findResource(path[0], path[1], ResourceID.KEY, path[2], getDeviceTypeId(deviceInterface));

                if (keyResource != null)
                {
                    sendKeys(mcdID, keyResource.getVkeyString(), keyResource.getKeyMode(), keyResource.getHoldTime(), keyResource.getDelayTime());
                    s_resourceExecutionStatus = true;
                    s_resourceExecutionFailureReason = "Success";
                    return s_resourceExecutionFailureReason;
                }
            }
            catch (Exception ex)
            {
                Log.error(ex);
            }


            //check macro resource
            try
            {
                MacroResource macroResource = (MacroResource)findResource(path[0], path[1], ResourceID.MACRO, path[2], getDeviceTypeId(deviceInterface));

                if (macroResource != null)
                {
                    ResourceInstance resourceInstance = macroResource.getResourceInstance();

                    if(resourceInstance != null)
                    {
                        Scriptset[] scriptSets = resourceInstance.getScriptsets();
                        if (scriptSets != null && scriptSets.length > 0)
                        {
                            // Only the first linked scriptset runs, with this MCD as the single
                            // slot assignment.
                            int scriptsetID = scriptSets[0].getID();
                            int[] deviceSlotAssignment = new int[1];
                            deviceSlotAssignment[0] = mcdID;

                            //also sets s_resourceExecutionStatus
                            return callScript(scriptsetID, deviceSlotAssignment);

                        }
                    }
                }

            }
            catch (Exception ex)
            {
                Log.error(ex);
            }

            s_resourceExecutionFailureReason = "Failure";
            return s_resourceExecutionFailureReason;
    }


    /**
     * Waits for whatever the path names: an image resource when one exists for this device type,
     * otherwise a text resource, and false when neither exists. A failed lookup of either kind is
     * silently skipped.
     */
    public static boolean waitForStateLegacy(int mcdID, String resourcePath, double timeoutInSeconds) throws DeviceNotFoundException
    {
        String[] path = resolveResourcePath(resourcePath);

        //check image
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        try
        {
            // A missing image resource throws from findResource, which moves the check on to text
            // resources.
            ImageResource imageResource = (ImageResource)findResource(path[0], path[1], ResourceID.IMAGE, path[2], getDeviceTypeId(deviceInterface));

            if (imageResource != null)
            {
                return waitForImage(mcdID, resourcePath, timeoutInSeconds);
            }
        }
        catch (Exception ex)
        {
            // Do nothing, not an image resource
        }


        TextResource textResource;

        try
        {
            textResource = (TextResource)findResource(path[0], path[1], ResourceID.TEXT, path[2], getDeviceTypeId(deviceInterface));

            if (textResource != null)
            {
                return waitForText(mcdID, resourcePath, timeoutInSeconds);
            }
            else
            {
                return false;
            }
        }catch(Exception ex){
	        // Do nothing, not a text resource    
        }
        
        return false;
    }

	/**
	 * Waits until a project state detector sees its state on the device. The state name is
	 * resolved under "states/" the way executeAction resolves actions, with the getClassPath form
	 * as fallback, and an unresolved state returns false. Returns true once waitFor returns;
	 * StateNotFoundException gives false and other exceptions reach the caller.
	 */
	public static boolean waitForState(int mcdID, String statePath,
			double timeoutInSeconds, StopInformer si)
			throws InterruptedException, AsynchronousUserException,
			DeviceExecutionException {
		
		// States are generated project classes, so the project loader must be the context loader
		// before StateDetector looks them up.
		Thread.currentThread().setContextClassLoader(s_projectLoader);
		
		try {
			com.mc.api.device.Device deviceInterface = getDevice(mcdID);
			String path;

			if (statePath.startsWith("states")) {
				path = NameUtils.findFullPath(s_projectName, statePath);
			}
			else {
				path = NameUtils.findFullPath(s_projectName, "states/" + statePath);
			}
			
			
			State state = null;
			try
			{
				state = StateDetector.get(path);
			} catch (Exception e)
			{
				Log.error(e);
			}
	        
	        if (state == null) {
	
	        	StringBuffer classpath = new StringBuffer();
	
	        	getClassPath(statePath, classpath, "states");
	
		        state = StateDetector.get(classpath.toString());
	        }
	        
			if (state == null) {
				Log.error("Cannot find State " +statePath );
				return false;
			}

			StateHelper stateHelper = new StateHelper(deviceInterface);
			// The device control helper answers false to every waitForDevice call made during the
			// state wait.
			stateHelper.setDeviceControlHelper(new DeviceControlHelper() {

				@Override
				public boolean waitForDevice(com.mc.api.device.Device device) {
					return false;
				}

			});
			// The timeout is converted to milliseconds, so 30 seconds becomes 30000.
			stateHelper.setTimeout((long)(timeoutInSeconds*1000));
			
			IScriptContext scriptContext = Script.getCurrentContext(deviceInterface);
			ScriptResult result = scriptContext.getScriptResult();
			
			// The script result listens to the context only while waitFor runs.
			if (result != null) {
				scriptContext.addCallback(result);
			}
			
			state.waitFor(stateHelper, si);
			
			if (result != null) {
				scriptContext.removeCallback(result);
			}
			
			setResultParameters("WaitForState", deviceInterface, mcdID);
			// Reaching this line counts as success; the only false results come from an unresolved
			// state or StateNotFoundException.
			return true;

		} catch (StateNotFoundException e) {
			return false;
		}
	}
    
    
    /**
     * X of the last recorded match for this device, or -2 when none is recorded. getDevice runs
     * first so an unknown MCD throws.
     */
    public static int getLastFoundX(int mcdID) throws DeviceNotFoundException {
    	getDevice(mcdID);
    	Point p = LastMatchPosition.get(mcdID);
    	if (p != null) {
    		return (int)p.getX();
    	} else {
    		return -2;
    	}
    }
    
    /**
     * Y of the last recorded match for this device, or -2 when none is recorded. getDevice runs
     * first so an unknown MCD throws.
     */
    public static int getLastFoundY(int mcdID) throws DeviceNotFoundException {
    	getDevice(mcdID);
    	Point p = LastMatchPosition.get(mcdID);
    	if (p != null) {
    		return (int)p.getY();
    	} else {
    		return -2;
    	}
    }
    
    /**
     * False when there is no DataAccess or no network yet, for example before initialize has run.
     */
    public static boolean getIsConnectedWithAccessServer()
    {
        DataAccess dataAccess = GlobalContext.getGlobalContext().getDataAccess();

        if ((dataAccess != null) && (dataAccess.getDataNetwork() != null))
        {
            return dataAccess.getDataNetwork().getIsConnected();
        }
        else
        {
            return false;
        }
    }


    /**
     * Null after a successful run; otherwise the stored reason, which is still null if nothing has
     * set one.
     */
    public static String getResourceExecutionFailureReason()
    {
        if (!s_resourceExecutionStatus)
        {
            return s_resourceExecutionFailureReason;
        }
        else
        {
            return null;
        }
    }


    /**
     * Locks all listed devices or none. On the first refusal or exception, the devices locked
     * before it are unlocked in list order; a refusal returns false and an exception is rethrown.
     * A null or empty list counts as success.
     */
    private static synchronized boolean lockAllDevices(int[] mcdIDs) throws DeviceNotFoundException, LicenseCheckException
    {
        if (mcdIDs != null && mcdIDs.length > 0)
        {
            boolean status = false;
            int i = 0;

            for (i = 0; i < mcdIDs.length; i++)
            {
                try
                {
                    status = tryLockDevice(mcdIDs[i]);
                }
                catch (DeviceNotFoundException | LicenseCheckException e)
                {
                    // The device at index i failed, so only indexes 0 to i-1 hold locks and need
                    // releasing.
                    for (int j = 0; j < i; j++)
                    {
                        unlockDevice(mcdIDs[j]);
                    }
                    throw e;
                }

                // A refusal stops the loop with i still pointing at the refused device, which the
                // rollback below relies on.
                if (!status)
                {
                    break;
                }
            }

            if (!status)
            {
                for (int j = 0; j < i; j++)
                {
                    unlockDevice(mcdIDs[j]);
                }

                return false;
            }
            else
            {
                return true;
            }
        }

        return true;
    }


    /**
     * Older lock queries and lock calls. Each reads or changes the device's primary lock directly
     * through the API device.
     */
    @Deprecated
    public static class PrimaryLock
    {
        @Deprecated
        public static String getOwnerName(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return deviceInterface.getDeviceStatus().getDeviceOwner();
        }

        /**
         * Return the id of the user who currently owns the lock.
         * @param mcdID The mcd id of the device to get the lock ownerID
         * @return The id of the user who currently owns the lock.
         * @throws com.mc.test.common.exception.DeviceNotFoundException
         */
        @Deprecated
        public static int getOwnerID(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return deviceInterface.getDeviceStatus().getDeviceOwnerID();
        }

        /**
         * Return the current size of the wait queue.
         * @param mcdID The mcd id of the device to get the lock waiting queue size.
         * @return The size of the waiting queue.
         * @throws com.mc.test.common.exception.DeviceNotFoundException
         */
        @Deprecated
        public static int getQueueSize(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return deviceInterface.getDeviceStatus().getWaitQueueSize();
        }

        /**
         * Take a primary lock on the specified device. Revoking requires super user
         * rights.

         * @param mcdID The mcd id of the device to lock.
         * @param revoke Whether the lock should be revoked from its current owner.
         * @param revokeMessage This parameter will be ignored.
         * @throws com.mc.test.common.exception.DeviceNotFoundException
         */
        @Deprecated
        public static void lock(int mcdID, boolean revoke, String revokeMessage)
                        throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            // A revoke is refused only when the DA customer check is true and the user is not a
            // super user; the revoke flag does not otherwise change the call, which always
            // requests a PRIMARY lock.
            if (revoke && StaticCustomerModel.isDA() && !StaticCustomerModel.isRoleMCSuperUser())
            {
                throw new UnsupportedOperationException("You do not have permission to revoke a device lock");
            }
            deviceInterface.lock(new com.mc.api.device.helper.LockHelper(com.mc.api.device.helper.LockHelper.LockType.PRIMARY));
        }

        /**
         * Unlock the device specified by the mcdID
         * and remove the current user from the waiting queue.
         * @param mcdID The mcd id of the device to unlock.
         * @throws com.mc.test.common.exception.DeviceNotFoundException
         */
        @Deprecated
        public static void unlock(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            // A plain unlock with no helper, unlike unlockDevice, which resets text helpers and
            // controls the SIM and ensemble settings.
            deviceInterface.unlock();
        }
    }

    /**
     * Older read-only lookups of device details, taken from the data-model record or the device
     * status.
     */
    @Deprecated
    public static class DeviceInfo
    {
        @Deprecated
        public static String getName(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getName();
        }

        @Deprecated
        public static String getPhoneNumber(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getPhoneNumber();
        }

        @Deprecated
        public static String getCarrier(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getDeviceType().getCarrierID();
        }


        @Deprecated
        public static String getLocation(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getEnsemble().getLocation();
        }


        @Deprecated
        public static String getHostname(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getEnsemble().getHostname();
        }

        @Deprecated
        public static String getStatus(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return deviceInterface.getDeviceStatus().getStatusMessage();
        }

        @Deprecated
        public static int getScreenWidth(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return DeviceImageUtils.getLcdImageSize(getObmodelDevice(deviceInterface)).width;
        }

        @Deprecated
        public static int getScreenHeight(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return DeviceImageUtils.getLcdImageSize(getObmodelDevice(deviceInterface)).height;
        }


        @Deprecated
        public static String getESNHex(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return getObmodelDevice(deviceInterface).getDeviceEsnHex();
        }

        @Deprecated
        public static String getIMEI(int mcdID) throws DeviceNotFoundException
        {
            com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            // Returns the device's decimal ESN field.
            return getObmodelDevice(deviceInterface).getDeviceEsnDec();
        }

    }

    /**
     * upload an audio file for a given device. Returns the stored id of the audio file in the
     * database.
     *
     * @param mcdID MCD
     * @param audioFilePath File path for the wav file
     * @return Audio Header ID referenced by the device
     * @throws com.mc.test.common.exception.DeviceNotFoundException Device not found
     * @throws java.io.IOException Error while reading given file.
     */
    public static synchronized int uploadAudio(int mcdID, String audioFilePath) throws DeviceNotFoundException, IOException
    {
        // A null path throws IOException, and a file over the upload size limit in Defines throws
        // before any device lookup. A missing file has length 0 and passes this check.
        if (audioFilePath == null)
        {
            throw new IOException("Audio File path is not specified.");
        }
        else
        {
            File audioFile = new File(audioFilePath);

            // Check the file length to be sure its under our size limits on the server
            if (audioFile.length() > Defines.MAXIMUM_UPLOAD_FILE_SIZE)
            {
                throw new IOException("Audio File Size exceeds 10 MB limit");
            }

            return uploadAudio(mcdID, audioFile);
        }
    }

    /**
     * upload an audio file for a given device. Returns the stored id of the audio file in the
     * database.
     *
     * @param mcdID MCD
     * @param audioFile Audio file
     * @return Audio Header ID referenced by the device
     * @throws com.mc.test.common.exception.DeviceNotFoundException Device not found
     * @throws java.io.IOException Error while reading given file.
     */
    public static synchronized int uploadAudio(int mcdID, File audioFile) throws DeviceNotFoundException, IOException
    {
        // Uploads the file as audio for the device's data-model record and returns the stored
        // audio header id, the value playAudio expects.
        if (audioFile.length() > Defines.MAXIMUM_UPLOAD_FILE_SIZE)
        {
            throw new IOException("Audio File Size exceeds 10 MB limit");
        }
        else
        {
        	com.mc.api.device.Device deviceInterface = getDevice(mcdID);
            return AudioUtil.uploadAudio(audioFile, GlobalContext.getGlobalContext().getDataAccess(), getObmodelDevice(deviceInterface));
        }
    }

    /**
     * play the specified audio header id on the given device.
     *
     * @param mcdID MCD
     * @param audioHeaderID Id of the audio file to be played.
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     */
    public static synchronized void playAudio(int mcdID, int audioHeaderID) throws DeviceNotFoundException
    {
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        try
        {
            // Plays the stored audio by header id as DAT data; errors are logged.
            deviceInterface.playAudio(new AudioReferenceHelper(audioHeaderID, "DAT"));
        }
        catch(Exception e)
        {
            Log.error(e);
        }
    }

    /**
     * Downloads the specified BREW application from a MC BREW device and
     * creates the application files in the directory specified.
     *
     * @param mcdID MCD
     * @param applicationName Name of the application to download from the device
     * @param directoryName The folder to place the downloaded application files.
     * @return True in case of success
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized boolean downloadBREWApplication(int mcdID, String applicationName, String directoryName) throws DeviceNotFoundException, BREWApplicationException
    {
        // Validate the method parameters
        if (applicationName == null)
        {
            throw new BREWApplicationException("Application Name is missing.");
        }
        if (directoryName == null)
        {
            throw new BREWApplicationException("Directory Name is missing.");
        }

        // Check if the directory exists
        File selectedDir = new File(directoryName);
        if (!doesDirectoryExist(selectedDir))
        {
            throw new BREWApplicationException("The selected directory does not exist.");
        }

        // Get the device interface
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to download the BREW application from the device
        int cnt = 6;
        // Up to six attempts, five seconds apart. A failed or missing response is retried while
        // attempts remain and throws BREWApplicationException on the sixth. Any other exception is
        // logged and the method returns false at once without retrying.
        while (cnt > 0)
        {
            boolean shouldRetry = false;
            try
            {
                // Create the download BREW application message
                DownloadBrewFile downloadApplicationRequest = new DownloadBrewFile();
                downloadApplicationRequest.setFileName(applicationName);
                // The request names the device's COM port and is sent through the ensemble
                // interface, with 600 as the wait argument of sendSync.
                downloadApplicationRequest.setCommPort(deviceInterface.getComPort());

                // Send the message and wait for response or timeout
                BrewDownloadFileResponse response = BrewDownloadFileResponse.factory(downloadApplicationRequest.sendSync(getDeviceIF(deviceInterface), 600));

                // Process the response received from the device
                if (response != null && response.getSuccess())
                {
                    // Uncompress the compressed application data from the
                    // device & create the BREW application in the directory
                    byte[] applicationData = response.getApplicationData().getDataBuffer();
                    // The reply carries the application as zip data, which is unpacked into the
                    // chosen directory.
                    if (applicationData != null)
                    {
                        uncompressApplicationData(applicationData, selectedDir);
                        System.out.println("File '" + applicationName + "' was downloaded successfully.");
                        return true;
                    }
                    else
                    {
                        throw new BREWApplicationException("Failed to download BREW application: " + applicationName + " to folder: " + directoryName);
                    }
                }
                else
                {
                    // Error reported by device or device not accessible
                    if (response != null)
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException(response.getFailureMessage());
                        }
                    }
                    else
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException("Device not accessible. Please try again. If problem persists, please report it to the administrator.");
                        }
                    }
                }
            }
            catch (BREWApplicationException e)
            {
                // BREWApplicationException from the last attempt passes straight through, so the
                // generic catch below does not swallow it.
                throw e;
            }
            catch (Exception e)
            {
                Log.error(e);
                e.printStackTrace();
            }
            // shouldRetry stays false after a logged exception, so reaching this point without it
            // ends the method with false.
            if (!shouldRetry)
            {
                return false;
            }
            else
            {
                // One attempt used; the counter reaching 0 leaves the loop and the method returns
                // false.
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return false;
    }

    /**
     * Uploads the specified BREW application from a directory to a MC BREW device.
     *
     * @param mcdID MCD
     * @param applicationName Name of the BREW application
     * @param directoryName The folder containing the application files
     * @return True in case of success
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized boolean uploadBREWApplication(int mcdID, String applicationName, String directoryName) throws DeviceNotFoundException, BREWApplicationException
    {
        // Validate the method parameters
        if (applicationName == null)
        {
            throw new BREWApplicationException("Application Name is missing.");
        }
        if (directoryName == null)
        {
            throw new BREWApplicationException("Directory Name is missing.");
        }

        // Check if the directory exists
        File selectedDir = new File(directoryName);
        if (!doesDirectoryExist(selectedDir))
        {
            throw new BREWApplicationException("The selected directory: [" + selectedDir + "] does not exist.");
        }

        // Check if the required files are present in the selected directory
        if (!areRequiredFilesPresent(applicationName, selectedDir))
        {
            return false;
        }

        // Get the device interface
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to upload the BREW application to the device
        int cnt = 6;
        // Same six-attempt loop as downloadBREWApplication, with 900 as the wait argument.
        while (cnt > 0)
        {
            boolean shouldRetry = false;
            try
            {
                // Compress the BREW application files
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The directory is zipped into memory and rebuilt on each attempt; closing the zip
                // stream finishes the archive and flushes the buffer before the bytes are read.
                ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(byteArrayOutputStream));
                // Entry names are made relative to the chosen directory, so the device receives
                // the layout below it.
                compressDir(selectedDir, zipOutputStream, selectedDir.getCanonicalPath());
                zipOutputStream.close();
                byte[] compressedData = byteArrayOutputStream.toByteArray();

                // Create the upload BREW application message
                ApplicationData applicationData = new ApplicationData();
                applicationData.setDataBuffer(compressedData);
                UploadBrewApplication uploadApplicationRequest = new UploadBrewApplication();
                uploadApplicationRequest.setCommPort(deviceInterface.getComPort());
                uploadApplicationRequest.setApplicationName(applicationName);
                uploadApplicationRequest.setApplicationData(applicationData);

                // Send the message and wait for response or timeout
                BrewOperationResponse response = BrewOperationResponse.factory(uploadApplicationRequest.sendSync(getDeviceIF(deviceInterface), 900));

                // Process the response received from the device
                if (response != null && response.getSuccess())
                {
                    System.out.println("Device reported application '" + applicationName + "' was uploaded successfully.  The upload can be verified by listing the current applications on the device.  A power cycle of the device will be needed before the uploaded application becomes available.");
                    return true;
                }
                else
                {
                    // Error reported by device or device not accessible
                    if (response != null)
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException(response.getFailureMessage());
                        }
                    }
                    else
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException("Device not accessible. Please try again. If problem persists, please report it to the administrator.");
                        }
                    }
                }
            }
            catch (BREWApplicationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                Log.error(e);
                e.printStackTrace();
            }
            // shouldRetry stays false after a logged exception, so reaching this point without it
            // ends the method with false.
            if (!shouldRetry)
            {
                return false;
            }
            else
            {
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return false;
    }

    /**
     * Deletes the specified BREW application from a MC BREW device.
     *
     * @param mcdID MCD
     * @param applicationName Name of the BREW application
     * @return True in case of success
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized boolean deleteBREWApplication(int mcdID, String applicationName) throws DeviceNotFoundException, BREWApplicationException
    {
        // Validate the method parameters
        if (applicationName == null)
        {
            throw new BREWApplicationException("Application Name is missing.");
        }

        // Get the device interface
    	com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to delete the specified BREW application from the device
        int cnt = 6;
        // Same six-attempt loop as downloadBREWApplication, with 300 as the wait argument.
        while (cnt > 0)
        {
            boolean shouldRetry = false;
            try
            {
                // Create the delete BREW application message
                DeleteBrewApplication deleteApplicationRequest = new DeleteBrewApplication();
                deleteApplicationRequest.setCommPort(deviceInterface.getComPort());
                deleteApplicationRequest.setApplicationName(applicationName);

                // Send the message and wait for response or timeout
                BrewOperationResponse response = BrewOperationResponse.factory(deleteApplicationRequest.sendSync(getDeviceIF(deviceInterface), 300));

                // Process the response received from the device
                if (response != null && response.getSuccess())
                {
                    System.out.println("Device reported '" + applicationName + "' was deleted successfully.  The deletion can be verified by listing the current applications on the device.  A power cycle of the device may be required before an application can be successfully deleted.");
                    return true;
                }
                else
                {
                    // Error reported by device or device not accessible
                    if (response != null)
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException(response.getFailureMessage());
                        }
                    }
                    else
                    {
                        if (cnt > 1)
                        {
                            shouldRetry = true;
                        }
                        else
                        {
                            throw new BREWApplicationException("Device not accessible. Please try again. If problem persists, please report it to the administrator.");
                        }
                    }
                }
            }
            catch (BREWApplicationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                Log.error(e);
                e.printStackTrace();
            }

            if (!shouldRetry)
            {
                return false;
            }
            else
            {
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }
        return false;
    }

    /**
     * Resets the specified BREW device.
     *
     * @param mcdID MCD
     * @return True in case of success
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized boolean resetBREWDevice(int mcdID) throws DeviceNotFoundException, BREWApplicationException
    {
        // Get the device interface
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to reset the BREW device else throw BREWApplicationException
        int cnt = 6;
        // Same six-attempt loop; the reset request uses the default wait of sendSync.
        while (cnt > 0)
        {
            boolean shouldRetry = false;

            try
            {
                // Create the reset device request
                ResetDeviceRequest resetBrewDevice = new ResetDeviceRequest();

                // Send the message and wait for response or timeout
                ResetDeviceResponse response = ResetDeviceResponse.factory(resetBrewDevice.sendSync(getDeviceIF(deviceInterface)));

                // Process the response received from the device
                if (response.getSuccess())
                {
                    System.out.println("BREW device '" + deviceInterface + "' reset successful.");
                    return true;
                }
                else
                {
                    if (cnt > 1)
                    {
                        shouldRetry = true;
                    }
                    else
                    {
                        throw new BREWApplicationException(response.getFailureMessage());
                    }
                }
            }
            catch (BREWApplicationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                Log.error(e);
                e.printStackTrace();
            }

            if (!shouldRetry)
            {
                return false;
            }
            else
            {
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return false;
    }

    /**
     * View the filename of the application on the specified BREW device.
     *
     * @param mcdID MCD
     * @return String containing the filename of the application on the BREW device in case of success.
     *         Else returns null.
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized String viewBREWApplication(int mcdID) throws DeviceNotFoundException, BREWApplicationException
    {
        // Get the device interface
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to list the applications on the device
        int cnt = 6;
        // Up to six attempts, five seconds apart. The reply's failure-message field carries the
        // listing text.
        while (cnt > 0)
        {
            boolean shouldRetry = false;

            try
            {
                // Create the list applications request
                BrewOperationRequest listApplicationsRequest = new BrewOperationRequest();
                listApplicationsRequest.setCommPort(deviceInterface.getComPort());
                listApplicationsRequest.setOperationName("ListApplications");
                listApplicationsRequest.setOptionalData("nothing");

                // Send the message and wait for response or timeout
                BrewOperationResponse response = BrewOperationResponse.factory(listApplicationsRequest.sendSync(getDeviceIF(deviceInterface), 300));

                // Process the response received from the device
                if (response == null)
                {
                    if (cnt > 1)
                    {
                        shouldRetry = true;
                    }
                    else
                    {
                        throw new BREWApplicationException("Device not accessible. Please try again. If problem persists, please report it to the administrator.");
                    }
                }
                else if (response.getFailureMessage().contains("Brew Exception:"))
                {
                    // A reply containing "Brew Exception:" is retried; on the last attempt that
                    // text itself is returned rather than thrown.
                    if (cnt > 1)
                    {
                        shouldRetry = true;
                    }
                    else
                    {
                        return response.getFailureMessage();
                    }
                }
                else
                {
                    // Any other reply returns its message, which holds the listing.
                    return response.getFailureMessage();
                }
            }

            catch (BREWApplicationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
               Log.error(e);
               e.printStackTrace();
            }

            if (!shouldRetry)
            {
                // A logged exception ends the loop, and the method returns null.
                break;
            }
            else
            {
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return null;
    }

    /**
     * View the memory statistics on the specified BREW device.
     *
     * @param mcdID MCD
     * @return String containing the memory statistics of the BREW device in case of success.
     *         Else returns null.
     * @throws com.mc.test.common.exception.DeviceNotFoundException
     * @throws BREWApplicationException
     */
    public static synchronized String viewBREWMemoryStatistics(int mcdID) throws DeviceNotFoundException, BREWApplicationException
    {
        // Get the device interface
        com.mc.api.device.Device deviceInterface = getDevice(mcdID);

        // Try to read the memory statistics from the device
        int cnt = 6;
        // Same flow as viewBREWApplication, for the memory statistics operation.
        while (cnt > 0)
        {
            boolean shouldRetry = false;

            try
            {
                // Create the view statistics request
                BrewOperationRequest viewStatReq = new BrewOperationRequest();
                viewStatReq.setCommPort(deviceInterface.getComPort());
                viewStatReq.setOperationName("ViewStatistics");
                viewStatReq.setOptionalData("nothing");

                // Send the message and wait for response or timeout
                BrewOperationResponse response = BrewOperationResponse.factory(viewStatReq.sendSync(getDeviceIF(deviceInterface), 300));

                // Process the response received from the device
                if (response == null)
                {
                    if (cnt > 1)
                    {
                        shouldRetry = true;
                    }
                    else
                    {
                        throw new BREWApplicationException("Device not accessible. Please try again. If problem persists, please report it to the administrator.");
                    }
                }
                else if (response.getFailureMessage().contains("Brew Exception:"))
                {
                    if (cnt > 1)
                    {
                        shouldRetry = true;
                    }
                    else
                    {
                        return response.getFailureMessage();
                    }
                }
                else
                {
                    return response.getFailureMessage();
                }
            }

            catch (BREWApplicationException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                Log.error(e);
                e.printStackTrace();
            }

            if (!shouldRetry)
            {
                break;
            }
            else
            {
                cnt = cnt - 1;
                try
                {
                    Thread.sleep(5000);
                }
                catch(Exception ex)
                {
                }
            }
        }

        return null;
    }

    /**
     * Checks if the selected directory exists & is a valid directory.
     *
     * @param selectedDir Directory selected by the user
     * @return True if the specified directory exists else false
     */
    private static synchronized boolean doesDirectoryExist(File selectedDir)
    {
        // Check if the specified directory is a valid directory & exists
        if (!selectedDir.isDirectory() || !selectedDir.exists())
        {
            return false;
        }
        return true;
    }

    /**
    * Uncompresses the application data sent by the device to the selected directory.
    *
    * @param applicationData  Compressed data containing the application files from the device
    * @param applicationDir Directory where the uncompressed BREW application files will be created
    * @throws IOException
    */
    private static synchronized void uncompressApplicationData(byte[] applicationData, File applicationDir) throws IOException
    {
        // Check if the compressed data is valid
        if (applicationData == null)
        {
            // Null data writes nothing.
            return;
        }

        // Get the compressed data from the device in a zip input stream
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(applicationData)))
        {
            // The trailing separator makes the prefix test exact: for /tmp/app, an entry that
            // resolves to /tmp/app2/x does not start with "/tmp/app/" and is skipped.
            String canonicalDir = applicationDir.getCanonicalPath() + File.separator;

            // Write the uncompressed BREW application data to the directory specified
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                byte data[] = new byte[TRANSFER_BUFFER];
                // Each entry is resolved against the target directory, and its parent folders are
                // created as needed before writing.
                File outputFile = new File(applicationDir.getAbsolutePath() + File.separator + zipEntry.getName());

                // Skip entries that would be written outside the target directory
                if (!outputFile.getCanonicalPath().startsWith(canonicalDir))
                {
                    continue;
                }

                // Create the directory structure if it does not exist
                outputFile.getParentFile().mkdirs();

                // Write the BREW application files to the selected directory
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                // Closing the buffered stream closes the file stream it wraps; the zip stream
                // stays open for the next entry.
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, TRANSFER_BUFFER))
                {
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((count = zipInputStream.read(data, 0, TRANSFER_BUFFER)) != -1)
                    {
                        bufferedOutputStream.write(data, 0, count);
                    }
                    bufferedOutputStream.flush();
                }
            }
        }
    }

    /**
     * Checks if the *.mod, *.mif & *.sig files are present in the selected directory.
     * Only one *.sig file should be present in the selected directory. Additionally the *.mif file
     * name should match exactly with the application name entered by the user.
     *
     * @param applicationName Name of the BREW application
     * @param selectedDir The selected directory containing the uncompressed BREW application files
     *
     * @return True if the application files are valid else false
     */
    private static synchronized boolean areRequiredFilesPresent(String applicationName, File selectedDir)
    {
        // Compare if .mif file with the exactly same name is present and
        // check if .mod & .sig file is present in the selected directory.
        // There should only be one .sig file present in the directory.
        int sigFile = 0;
        // Scans the top level only. It needs at least one .mod file, a .mif whose base name equals
        // applicationName exactly and case-sensitively ("Game.mif" for "Game"), and exactly one
        // .sig file.
        boolean mifFile = false;
        boolean modFile = false;
        File[] files = selectedDir.listFiles();
        for (int iFile = 0; iFile < files.length; iFile++)
        {
            // Check if .mod file has been selected by the user
            if (files[iFile].getName().endsWith(".mod"))
            {
                modFile = true;
            }

            // Check if .mif file with the exactly same name has been selected by the user
            else if (files[iFile].getName().endsWith(".mif"))
            {
                // Get the filename without extension
                String filenameWithoutExtension = files[iFile].getName();
                // A name without a dot cannot end in ".mif", so the -1 case does not occur here.
                int lastIndexOfDot = files[iFile].getName().lastIndexOf('.');
                if (lastIndexOfDot != -1)
                {
                    filenameWithoutExtension = filenameWithoutExtension.substring(0, lastIndexOfDot);
                    if (filenameWithoutExtension.equals(applicationName))
                    {
                        mifFile = true;
                    }
                }
            }

            // Check if multiple .sig files are present in the directory
            else if (files[iFile].getName().endsWith(".sig"))
            {
                sigFile++;
            }
        }

        // Throw an exception if no .mif file with exactly the same name is present in the directory
        if (!mifFile)
        {
            // The checks throw in the order mif, too many sig, no sig, mod, so the method either
            // returns true or throws.
            throw new BREWApplicationException("MIF file with the given application name not found in the selected directory. Please check the application name or the directory and try again.");
        }

        // Throw an exception if multiple .sig files are present in the directory
        else if (sigFile > 1)
        {
            throw new BREWApplicationException("More than one SIG file found in the selected directory. Please remove unnecessary SIG files and try again.");
        }

        // Throw an exception if .sig file is not present in the directory
        else if (sigFile < 1)
        {
            throw new BREWApplicationException("SIG file not found in the selected directory. Please add the SIG file and try again.");
        }

        // Throw an exception if .mod file is not present in the directory
        else if (!modFile)
        {
            throw new BREWApplicationException("MOD file was not found in the selected directory. Please check the directory and try again.");
        }

        return true;
    }

    /**
     * Compresses the contents of the specified directory.  Called recursively to
     * traverse the directory structure and compress all files.
     *
     * @param dir the directory to be compressed.
     * @param zipOutputStream the zipped output stream of the compressed contents.
     * @param rootCanonicalPath canonical path of the top directory, stripped from the entry names.
     * @throws IOException
     */
    private static synchronized void compressDir(File dir, ZipOutputStream zipOutputStream, String rootCanonicalPath) throws IOException
    {
        // Get the list of files in the selected directory
        File[] files = dir.listFiles();
        // One buffer is reused for every file in this directory; subdirectories get their own
        // buffer in the recursive call.
        byte[] data = new byte[TRANSFER_BUFFER];

        // Compress all the files in the selected directory
        for (int iFile = 0; iFile < files.length; iFile++)
        {
            // Check if the file is a directory
            if (files[iFile].isDirectory())
            {
                // Recurses into subdirectories; every file becomes an entry named by its path
                // below the root.
                compressDir(files[iFile], zipOutputStream, rootCanonicalPath);
            }
            else
            {
                // Compress the files in the selected directory
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(files[iFile]), TRANSFER_BUFFER);
                // The entry name is the canonical path minus the root and its separator: root
                // /data/app and file /data/app/sub/a.mod give "sub/a.mod", written with the
                // platform separator.
                ZipEntry zipEntry = new ZipEntry(files[iFile].getCanonicalPath().substring(rootCanonicalPath.length() + 1));
                zipOutputStream.putNextEntry(zipEntry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, TRANSFER_BUFFER)) != -1)
                {
                    zipOutputStream.write(data, 0, count);
                }
                bufferedInputStream.close();
            }
        }
    }

    /**
     * Allows user to send SMS to the device
     * @param mcdID MCD
     * @param applicationID Specifies SMS text from the database
     */
    public static void sendSMS(int mcdID, int applicationID) {
        // Sends an SMS whose text is stored on the server under applicationID; errors, including a
        // missing device, are printed.
        try {
	    	com.mc.api.device.Device deviceinterface = getDevice(mcdID);
	    	SMSHelper helper = new SMSHelper();
	    	helper.setApplicationID(applicationID);
			deviceinterface.sendSMS(helper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Allows user to send SMS to the device
     * @param mcdID MCD
     * @param sms Specifies SMS text
     */
         
    public static void sendSMS(int mcdID, String sms) {
         // Sends the given SMS text; errors, including a missing device, are printed.
         try {
             com.mc.api.device.Device deviceinterface = getDevice(mcdID);
             SMSHelper helper = new SMSHelper();
             helper.setMessageText(sms);
                         deviceinterface.sendSMS(helper);
                 } catch (Exception e) {
                         e.printStackTrace();
                 }
         }
    

    /**
     * Makes projectName the current project: flushes the global context, initializes the project
     * and its class loader, resets step positions, then loads and initializes the project's
     * Project class. A null loader leaves s_project as it was; load errors are logged.
     */
    public static void initializeProject(String projectName) {
	     s_projectName = projectName;
	     // The flush runs before initProject, so the new project is loaded into a flushed context.
	     GlobalContext.getGlobalContext().flush();
	     s_projectLoader = GlobalContext.getGlobalContext().initProject(s_projectName);
	     s_commandPosition = 0;
	    try {
	        String projectPath = getProjectPath();
            if (s_projectLoader != null) {
        	    Thread.currentThread().setContextClassLoader(s_projectLoader);
                // The Project class is loaded and initialized through the project loader, which is
                // also set as this thread's context loader.
                Class projectClass = Class.forName(projectPath, true, s_projectLoader);
                s_project = Project.get(projectClass);
                s_project.initialize();
            }
	    } catch (Exception e) {
	    	Log.error(e);
	    }   		
	}
    
     /**
      * Starts a new result collection: clears collected variable results, opens a script context
      * under sessionName, and marks every step as a checkpoint.
      */
     public static void startCollectingResults(String sessionName)
	{
		// Start collecting the variable result
       Log.debug2("DeviceAPI", "Start collecting results");
	    VariableHelperAPI.initResults();
		Script.initContext(sessionName);
        // Works on the context just created by initContext.
        Script.getCurrentContext().setAllStepsCheckPoint(true);
	}
	
	/**
	 * Name given to the last initializeProject call, or null before any.
	 */
	public static String getProjectName()
	{
		return s_projectName;
	}
	
	/**
	 * Flushes the global context only; projectName is not used, and the current project fields
	 * keep their values.
	 */
	public static void reloadProject(String projectName)
	{
		GlobalContext.getGlobalContext().flush();
	}
	
	/**
	 * Same object as getProject returns.
	 */
	public static Project getCurrentProject()
	{
		return s_project;
	}

	
    /**
     * Sample run against one device: log in, open a project, start collecting results, lock, tap a
     * text, send keys, wait for a state twice, save results, unlock and shut down.
     */
    public static void main( String[] args )
    {
        try {
	
                // Initializes twice in a row; the second call logs in again with the credentials
                // stored by the first.
                DeviceAPI.initialize(false);
                DeviceAPI.initialize();
		DeviceAPI.initializeProject("ALL Commands final Checking");
		DeviceAPI.startCollectingResults("This screen");


        Script.getCurrentContext();


        VariableHelperAPI.setProjectVariable("Variable1", "36");
    	DeviceAPI.tryLockDevice(2357);

    	Color color = new Color(136, 144, 144);

    	TextBlackWhiteHelper textBlackWhiteHelper = new TextBlackWhiteHelper(color, -22);
    	// Sets a Y touch offset of 30 in direction UP on the stored keys helper, which
    	// findTextAndTouch adds to the match location.
    	KeysHelperAPI.getKeysHelper(2357).setTouchYOffset(30,KeysHelper.UP);
    	DeviceAPI.findTextAndTouch(2357, "Calculator", 1.0, textBlackWhiteHelper);

    	KeysHelperAPI.getKeysHelper(2357).setDelayTime(200);
            KeysHelperAPI.getKeysHelper(2357).setHoldTime(500);


    	DeviceAPI.sendKeys(2357, "1" , KeyMode.NUMERIC, null);
    	DeviceAPI.sendKeys(2357, "2" , KeyMode.NUMERIC, null);
    	DeviceAPI.sendKeys(2357, "3" , KeyMode.NUMERIC, null);
    	DeviceAPI.sendKeys(2357, "4" , KeyMode.NUMERIC, null);
    	DeviceAPI.sendKeys(2357, "5" , KeyMode.NUMERIC, null);

        // Waits up to 30 seconds for the project state "newtest"; the second call repeats the same
        // wait.
        boolean b1 = DeviceAPI.waitForState(2357, "newtest" , 30, null);

        Log.info("b1 is " + b1);
        boolean b2 = DeviceAPI.waitForState(2357, "newtest" , 30, null);
        Log.info("b2 is " + b2);

      // Saves the collected results for the device and returns their URL, which is logged below.
      String url = VariableHelperAPI.saveAllResults(2357);
    	DeviceAPI.unlockDevice(2357);
    	Log.info("URL " + url);



            DeviceAPI.shutdown();
        Thread.sleep(1000);
    	System.exit(0);
    } catch (Exception e) {
        Log.error(e);
    }

    }
}
