package com.calmelin.remotecontrol.infrared;

import android.content.Context;
import android.provider.Settings;

import app.comm.AppEventListener;
import app.comm.CommHelper;
import app.comm.CommProtocol;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.SaveData;
import app.util.CommonUtils;

import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.remotecontrol.Host;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudServer;

/**
 * CommHelper as the program sets it up: started against the cloud stand-in, logged in as
 * LoginHelper does, the account's gateways and their devices stored as the refresh stores them,
 * then the gateways reached (their licCodes).
 */
final class CloudLogin {
    static CloudServer start() throws Exception {
        Host.phone();
        CloudServer server = CloudServer.startForApp();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        CommHelper helper = CommHelper.getInstance();
        helper.init(context, 1);
        helper.setInterfaceType(CommHelper.INTERFACE_USER);
        CountDownLatch fetched = new CountDownLatch(1);
        helper.setHelperListener((AppEventListener) Proxy.newProxyInstance(CloudLogin.class.getClassLoader(),
                new Class<?>[]{AppEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("HandleDataVersion")) {
                        helper.fetchGwList();
                    } else if (method.getName().equals("HandleFetchDataComplete") && (short) args[1] == 1) {
                        byte[] data = (byte[]) args[2];
                        ArrayList<SaveData> gateways = new ArrayList<>();
                        ArrayList<Byte> owners = new ArrayList<>();
                        for (int n = 0; n < (int) args[3]; n += 313) { // each gateway after its owner byte
                            SaveData gateway = new SaveData();
                            gateway.read(data, n + 1);
                            helper.fixGwPara(gateway);
                            owners.add(data[n]);
                            gateways.add(gateway);
                        }
                        helper.setGwList(gateways, owners);
                        helper.fetchNvList(gateways.get(0).flags);
                    } else if (method.getName().equals("HandleFetchDataComplete") && (short) args[1] == 2) {
                        ArrayList<DeviceRecord> devices = new ArrayList<>();
                        for (int n = 0; n < (int) args[3]; n += 165) {
                            DeviceRecord device = new DeviceRecord();
                            device.readFrom((byte[]) args[2], n);
                            devices.add(device);
                        }
                        helper.setNvList(helper.gwList.get(0).flags, devices);
                        helper.runStatus = RunStatus.RUNSTATUS_GETWIP;
                        helper.operaAction = OperaAction.OPERAACTION_NONE;
                        helper.finishFetch();
                        fetched.countDown();
                    }
                    return null;
                }));
        helper.runStatus = RunStatus.RUNSTATUS_LOGIN;
        helper.operaAction = OperaAction.OPERAACTION_LOGIN;
        helper.sendLogin(CommonUtils.stringToBytes(CloudServer.ACCOUNT), CommonUtils.stringToBytes(CloudServer.PASSWORD));
        fetched.await(20, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && helper.deviceInfoList.get(0).deviceCode == -1; i++) {
            Thread.sleep(100);
        }
        return server;
    }

    static void stop(CloudServer server) {
        ((CommProtocol) ReflectionHelpers.getField(CommHelper.getInstance(), "transport")).shutdown();
        server.close();
    }
}
