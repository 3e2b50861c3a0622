/*
 * Saves and loads single objects in the app's private files using Java serialization. A lazily
 * created shared instance keeps the context it was first given. Both methods are synchronized on
 * the helper, so a load and a save through the same helper never interleave on the shared stream
 * fields. Failures are logged and result in null or no write.
 */
package com.lantazo.utils;

import android.content.Context;

import com.lantazo.ring.ShareHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectSaveHelper {

    private ObjectOutputStream objectOutput;
    private ObjectInputStream objectInput;

    private Context context;
    private String tag = "ObjectSaveHelper";
    private FileOutputStream outputStream;
    private static ObjectSaveHelper instance;
    private FileInputStream inputStream;

    public ObjectSaveHelper(Context context){
        this.context = context;
    }

    /**
     * Not synchronized. The context from the first call is kept, and contexts passed in later
     * calls are ignored.
     */
    public static ObjectSaveHelper getInstance(Context context){
        if (instance == null)
            instance = new ObjectSaveHelper(context);

        return instance;
    }

    /**
     * Returns the deserialized object, or null if the file is missing, corrupt or unreadable, or
     * if its class cannot be found. Callers must cast the result.
     */
    public synchronized Object loadObject(String fileName) {
        Object readObject = null;

        try {
            inputStream = context.openFileInput(fileName);
            objectInput = new ObjectInputStream(inputStream);

            readObject = objectInput.readObject();
            objectInput.close();
            inputStream.close();

        } catch (FileNotFoundException e) {
            ShareHelper.printStackTrace(tag, e);
        } catch (StreamCorruptedException e) {
            ShareHelper.printStackTrace(tag, e);
        } catch (IOException e) {
            ShareHelper.printStackTrace(tag, e);
            return null;
        } catch (ClassNotFoundException e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return readObject;
    }

    public synchronized void saveObject(String fileName, Object object) {
        try {
            // MODE_PRIVATE overwrites any earlier file with the same name, so only the latest
            // object is kept. An object that is not Serializable makes writeObject throw an
            // IOException, which is logged.
            this.outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutput = new ObjectOutputStream(outputStream);
            objectOutput.writeObject(object);
            objectOutput.close();
            outputStream.close();

        } catch (FileNotFoundException e) {
            ShareHelper.printStackTrace(tag, e);
        } catch (IOException e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

}
