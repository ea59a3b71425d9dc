/*
 * Lets a model class go into a Parcel by writing the whole object with Java serialization. Creator
 * reads the object back and casts it to the concrete class that was given to it.
 */
package com.talsano.surveys.entities

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Parcels a model object as its Serializable form, so each class only declares a CREATOR.
 */
abstract class SerializableParcelable : Parcelable, Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        // The cast throws ClassCastException if the parcel holds an object of another type.
        override fun createFromParcel(source: Parcel): T = type.cast(source.readSerializable())

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T>
    }
}
