/*
 * Holds one matrix row's state, which the adapter mutates in place and which can be written to a
 * Parcel and restored from it. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: id, title, columns, selected answer, then expanded as a byte.
 */
package matrix.ui

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.question.matrix.MatrixColumn

internal class MatrixAnswerItem(
    val id: Long,
    val title: String,
    val columns: List<MatrixColumn>,
    var selectedAnswer: MatrixColumn?,
    isExpanded: Boolean
) : Parcelable {

    /**
     * It is mutable so the adapter can open and close rows without replacing the object. It also
     * takes part in equals and hashCode.
     */
    var expanded: Boolean = isExpanded

    /**
     * The non-null assertion on the title throws if the parcel held a null string at that
     * position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readColumns(),
        parcel.readSelectedAnswer(),
        parcel.readByte() != 0.toByte()
    )

    override fun describeContents(): Int {
        return 0
    }

    // Columns are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MatrixAnswerItem

        if (id != other.id) return false
        if (title != other.title) return false
        if (selectedAnswer != other.selectedAnswer) return false
        if (expanded != other.expanded) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, so items that are
     * equal also hash equally.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (selectedAnswer?.hashCode() ?: 0)
        result = 31 * result + expanded.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeList(columns)
        parcel.writeParcelable(selectedAnswer, flags)
        // Stored as 1 or 0; when read back, any non-zero byte counts as true.
        parcel.writeByte(if (expanded) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MatrixAnswerItem> {
        override fun createFromParcel(parcel: Parcel): MatrixAnswerItem = MatrixAnswerItem(parcel)

        override fun newArray(size: Int): Array<MatrixAnswerItem?> = arrayOfNulls(size)

        private fun Parcel.readColumns() = ArrayList<MatrixColumn>().also { list ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readList(list, MatrixColumn::class.java.classLoader, MatrixColumn::class.java)
            } else {
                @Suppress("DEPRECATION")
                (readList(list, MatrixColumn::class.java.classLoader))
            }
        }

        private fun Parcel.readSelectedAnswer() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readParcelable(MatrixColumn::class.java.classLoader, MatrixColumn::class.java)
            } else {
                @Suppress("DEPRECATION")
                (readParcelable<Parcelable>(MatrixColumn::class.java.classLoader) as MatrixColumn?)
            }
    }
}
