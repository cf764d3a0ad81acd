/*
 * Holds one vocabulary entry and lets it cross Android component boundaries as a Parcelable. The
 * entry has an id, English word, Chinese meaning, phonetic symbol, relative-path and file-name
 * pairs for the thumb, org and sound files, and a choice flag. Instances come from the empty
 * constructor, from a Parcel through CREATOR, or from Builder.build(). writeToParcel and the
 * Parcel constructor must keep the same field order. choice is not part of the parcel, so a bean
 * read back from a Parcel always has choice false.
 */
package utils.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyBean implements Parcelable {
	/**
	 * 单词id
	 */
	public int id;

	/**
	 * 英文单词
	 */
	public String engWord;

	/**
	 * 中文注释
	 */
	public String chsMeans;

	/**
	 * 英文音键
	 */
	public String symbol;

	/***
	 * 音/图文件的相对路径接口；
	 */
	public String thumb_ref;

	/***
	 * 图文件的文件名
	 */
	public String thumb_fn;

	/**
	 * org_ref/org_fn and sound_ref/sound_fn follow the same path-plus-file-name pairing as
	 * thumb_ref/thumb_fn, and are parcelled in that order after them.
	 */
	public String org_ref;

	public String org_fn;

	public String sound_ref;

	public String sound_fn;
	
	/**
	 * Selection flag; the Builder constructor copies it, but it is neither written to nor read
	 * from a Parcel.
	 */
	public boolean choice;

	public StudyBean() {
		super();
	}

	/**
	 * Reads id and then the nine strings in exactly the order writeToParcel writes them; a change
	 * in one must be mirrored in the other, or values land in the wrong fields.
	 */
	public StudyBean(Parcel in) {
		super();
		id = in.readInt();
		engWord = in.readString();
		chsMeans = in.readString();
		symbol = in.readString();
		thumb_ref = in.readString();
		thumb_fn = in.readString();
		org_ref = in.readString();
		org_fn = in.readString();
		sound_ref = in.readString();
		sound_fn = in.readString();
	}

	/**
	 * Copies every Builder field, choice included, so later changes to the Builder do not affect
	 * the built bean.
	 */
	public StudyBean(Builder builder) {
		this.choice = builder.choice;
		this.id = builder.id;
		this.engWord = builder.engWord;
		this.chsMeans = builder.chsMeans;
		this.symbol = builder.symbol;
		this.thumb_ref = builder.thumb_ref;
		this.thumb_fn = builder.thumb_fn;
		this.org_ref = builder.org_ref;
		this.org_fn = builder.org_fn;
		this.sound_ref = builder.sound_ref;
		this.sound_fn = builder.sound_fn;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEngWord() {
		return engWord;
	}

	public void setEngWord(String engWord) {
		this.engWord = engWord;
	}

	public String getChsMeans() {
		return chsMeans;
	}

	public void setChsMeans(String chsMeans) {
		this.chsMeans = chsMeans;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getThumb_ref() {
		return thumb_ref;
	}

	public void setThumb_ref(String thumb_ref) {
		this.thumb_ref = thumb_ref;
	}

	public String getThumb_fn() {
		return thumb_fn;
	}

	public void setThumb_fn(String thumb_fn) {
		this.thumb_fn = thumb_fn;
	}

	public String getOrg_ref() {
		return org_ref;
	}

	public void setOrg_ref(String org_ref) {
		this.org_ref = org_ref;
	}

	public String getOrg_fn() {
		return org_fn;
	}

	public void setOrg_fn(String org_fn) {
		this.org_fn = org_fn;
	}

	public String getSound_ref() {
		return sound_ref;
	}

	public void setSound_ref(String sound_ref) {
		this.sound_ref = sound_ref;
	}

	public String getSound_fn() {
		return sound_fn;
	}

	public void setSound_fn(String sound_fn) {
		this.sound_fn = sound_fn;
	}

	@Override
	public String toString() {
		return "LearningBean [choice=" + choice + ", id=" + id + ", engWord="
				+ engWord + ", chsMeans=" + chsMeans + ", symbol=" + symbol
				+ ", thumb_ref=" + thumb_ref + ", thumb_fn=" + thumb_fn
				+ ", org_ref=" + org_ref + ", org_fn=" + org_fn
				+ ", sound_ref=" + sound_ref + ", sound_fn=" + sound_fn + "]";
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes one int and nine strings; writeString accepts null, and the Parcel constructor reads
	 * it back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(engWord);
		dest.writeString(chsMeans);
		dest.writeString(symbol);
		dest.writeString(thumb_ref);
		dest.writeString(thumb_fn);
		dest.writeString(org_ref);
		dest.writeString(org_fn);
		dest.writeString(sound_ref);
		dest.writeString(sound_fn);
	}

	/**
	 * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
	 * returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<StudyBean> CREATOR = new Creator<StudyBean>() {

		@Override
		public StudyBean[] newArray(int size) {
			return new StudyBean[size];
		}

		@Override
		public StudyBean createFromParcel(Parcel source) {
			return new StudyBean(source);
		}
	};

	/**
	 * Mutable holder whose setters return this, so calls can be chained before build(); any field
	 * left unset reaches the bean as 0, null or false.
	 */
	public static class Builder {
		public boolean choice;
		public int id;
		public String engWord;
		public String chsMeans;
		public String symbol;
		public String thumb_ref;
		public String thumb_fn;
		public String org_ref;
		public String org_fn;
		public String sound_ref;
		public String sound_fn;

		public StudyBean build() {
			return new StudyBean(this);
		}

		public Builder setChoice(boolean choice) {
			this.choice = choice;
			return this;
		}

		public Builder setId(int id) {
			this.id = id;
			return this;
		}

		public Builder setEngWord(String engWord) {
			this.engWord = engWord;
			return this;
		}

		public Builder setChsMeans(String chsMeans) {
			this.chsMeans = chsMeans;
			return this;
		}

		public Builder setSymbol(String symbol) {
			this.symbol = symbol;
			return this;
		}

		public Builder setThumb_ref(String thumb_ref) {
			this.thumb_ref = thumb_ref;
			return this;
		}

		public Builder setThumb_fn(String thumb_fn) {
			this.thumb_fn = thumb_fn;
			return this;
		}

		public Builder setOrg_ref(String org_ref) {
			this.org_ref = org_ref;
			return this;
		}

		public Builder setOrg_fn(String org_fn) {
			this.org_fn = org_fn;
			return this;
		}

		public Builder setSound_ref(String sound_ref) {
			this.sound_ref = sound_ref;
			return this;
		}

		public Builder setSound_fn(String sound_fn) {
			this.sound_fn = sound_fn;
			return this;
		}
	}
}
