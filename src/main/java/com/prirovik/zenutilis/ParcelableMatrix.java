/*
 * Carries a Matrix across Parcels and Java serialization as its nine values, which are read with
 * getValues and restored with setValues. The Matrix base is not Serializable, so the private
 * writeObject and readObject carry the state. Each path writes a single float array, and the
 * reading side must take back exactly that.
 */
package com.prirovik.zenutilis;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that travels in intents: as a Parcelable and, inside a Serializable Photo, as its nine values.
 */
public class ParcelableMatrix extends Matrix implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public ParcelableMatrix() {
        super();
    }

    public ParcelableMatrix(Matrix src) {
        super(src);
    }

    protected ParcelableMatrix(Parcel in) {
        // The array must be nine long to match the nine values written by writeToParcel.
        float[] values = new float[9];
        in.readFloatArray(values);
        setValues(values);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] values = new float[9];
        getValues(values);
        dest.writeFloatArray(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine values as one array object, in place of default field serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    /**
     * During deserialization Matrix's no-argument constructor runs first, giving the identity, and
     * the stored values then replace it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setValues((float[]) in.readObject());
    }

    /**
     * This is the static field Android looks up to rebuild the object from a parcel.
     */
    public static final Creator<ParcelableMatrix> CREATOR = new Creator<ParcelableMatrix>() {
        @Override
        public ParcelableMatrix createFromParcel(Parcel in) {
            return new ParcelableMatrix(in);
        }

        @Override
        public ParcelableMatrix[] newArray(int size) {
            return new ParcelableMatrix[size];
        }
    };
}
