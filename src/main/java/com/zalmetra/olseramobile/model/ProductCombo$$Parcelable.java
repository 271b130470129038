/*
 * Carries a ProductCombo and everything reachable from it across an Android Parcel, wrapped as a
 * Parcelable that Parceler's ParcelWrapper can unwrap through getParcel. writeToParcel walks the
 * combo through writeProductCombo, which descends into writePhoto, writeProduct,
 * writeVariantGroup, writeProductVariant and writeProductComboPivot. CREATOR and the Parcel
 * constructor run the matching read methods in the same order. The stream has no field names or
 * tags, so each read must take exactly the values, types and order its write partner produced.
 * Nullable objects and lists are prefixed with an int: -1 for null, 1 for a present object, or a
 * list's element count.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

public class ProductCombo$$Parcelable implements Parcelable, ParcelWrapper<ProductCombo> {

	/**
	 * The only state: the wrapped combo, set once by a constructor and possibly null.
	 */
	private ProductCombo productCombo$$0;

	/**
	 * Android finds this public static field by name when rebuilding the wrapper; createFromParcel
	 * hands the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProductCombo$$Parcelable> CREATOR = new Parcelable.Creator<ProductCombo$$Parcelable>() {

		@Override
		public ProductCombo$$Parcelable createFromParcel(Parcel parcel$$0) {
			return new ProductCombo$$Parcelable(parcel$$0);
		}

		@Override
		public ProductCombo$$Parcelable[] newArray(int size) {
			// Returns an array of null slots of the requested length, as the Parcelable.Creator
			// contract asks.
			return new ProductCombo$$Parcelable[size];
		}

	};

	public ProductCombo$$Parcelable(Parcel parcel$$0) {
		// Reads the presence int first: -1 leaves the combo null, and any other value
		// (writeToParcel writes 1) goes on to read every field.
		productCombo$$0 = parcel$$0.readInt() == -1 ? null : readProductCombo(parcel$$0);
	}

	/**
	 * Keeps a reference to the given combo, so changes made to it later show up in the next
	 * writeToParcel.
	 */
	public ProductCombo$$Parcelable(ProductCombo productCombo$$2) {
		productCombo$$0 = productCombo$$2;
	}

	@Override
	public void writeToParcel(Parcel parcel$$1, int flags) {
		// This leading int is what the Parcel constructor tests, so it must come before any field
		// data.
		if (productCombo$$0 == null) {
			parcel$$1.writeInt(-1);
		} else {
			parcel$$1.writeInt(1);
			writeProductCombo(productCombo$$0, parcel$$1, flags);
		}
	}

	/**
	 * Reads url2 before url, the order writePhoto writes them; swapping one side would put each
	 * URL in the other's field.
	 */
	private Photo readPhoto(Parcel parcel$$2) {
		Photo photo = new Photo();
		photo.url2 = parcel$$2.readString();
		photo.url = parcel$$2.readString();
		return photo;
	}

	/**
	 * Reads fields in exactly writeProduct's order, which is not grouped by type, so a new field
	 * must sit at the same position in both methods. Each list size int is negative for null, so a
	 * list written with size 0 comes back as an empty ArrayList, not null.
	 */
	private Product readProduct(Parcel parcel$$3) {
		Product product = new Product();
		product.marketPrice = parcel$$3.readDouble();
		product.fSellPrice = parcel$$3.readString();
		int variantsgroupsubSize = parcel$$3.readInt();
		product.variantsgroupsub = variantsgroupsubSize < 0 ? null : readVariantGroupList(variantsgroupsubSize, parcel$$3);
		product.fMarketPrice = parcel$$3.readString();
		product.reviewerRating = parcel$$3.readDouble();
		product.stockQty = parcel$$3.readDouble();
		product.productGroupId = parcel$$3.readLong();
		product.description = parcel$$3.readString();
		product.sellPrice = parcel$$3.readDouble();
		// Booleans travel as ints and only 1 reads back true, so 0 or any other value gives false.
		product.hasVariant = parcel$$3.readInt() == 1;
		int variantsSize = parcel$$3.readInt();
		product.variants = variantsSize < 0 ? null : readProductVariantList(variantsSize, parcel$$3);
		int photosSize = parcel$$3.readInt();
		product.photos = photosSize < 0 ? null : readPhotoList(photosSize, parcel$$3);
		product.photoUrl = parcel$$3.readString();
		// The pivot is a single object, so its int is only a flag: -1 means null, 1 means the five
		// pivot fields follow.
		product.pivot = parcel$$3.readInt() == -1 ? null : readProductComboPivot(parcel$$3);
		product.inStock = parcel$$3.readInt() == 1;
		product.id = parcel$$3.readLong();
		int relatedsSize = parcel$$3.readInt();
		// Related products are full Products, so this recurses through readProductList back into
		// readProduct, as deep as writeProduct nested them.
		product.relateds = relatedsSize < 0 ? null : readProductList(relatedsSize, parcel$$3);
		product.sku = parcel$$3.readString();
		product.condition_name = parcel$$3.readString();
		// Product keeps trackInventory as a plain int copied as is, unlike ProductCombo, which
		// maps it to a boolean.
		product.trackInventory = parcel$$3.readInt();
		product.currencyId = parcel$$3.readString();
		product.holdQty = parcel$$3.readDouble();
		product.productGroupName = parcel$$3.readString();
		product.weight = parcel$$3.readDouble();
		product.brand_name = parcel$$3.readString();
		product.storeId = parcel$$3.readLong();
		int variantTypesSize = parcel$$3.readInt();
		// These strings have no presence int of their own; Parcel.writeString and readString
		// encode a null string themselves.
		product.variantTypes = variantTypesSize < 0 ? null : readStringList(variantTypesSize, parcel$$3);
		product.variantLabel = parcel$$3.readString();
		product.name = parcel$$3.readString();
		product.isPreorder = parcel$$3.readInt() == 1;
		int variantsgroupsubsubSize = parcel$$3.readInt();
		product.variantsgroupsubsub = variantsgroupsubsubSize < 0 ? null : readVariantGroupList(variantsgroupsubsubSize, parcel$$3);
		product.shareUrl = parcel$$3.readString();
		product.savePercent = parcel$$3.readDouble();
		int variantsgroupSize = parcel$$3.readInt();
		product.variantsgroup = variantsgroupSize < 0 ? null : readVariantGroupList(variantsgroupSize, parcel$$3);
		return product;
	}

	private VariantGroup readVariantGroup(Parcel parcel$$4) {
		VariantGroup variantGroup = new VariantGroup();
		variantGroup.subgroup = parcel$$4.readString();
		variantGroup.name = parcel$$4.readString();
		variantGroup.stockQty = parcel$$4.readDouble();
		int inStockFlag = parcel$$4.readInt();
		// inStock is a nullable Boolean and takes up to two ints: a flag, then 1 or 0 for the
		// value. For example Boolean.FALSE is written as 1, 0 and reads back false, while null is
		// written as a single -1 and no value int is read.
		variantGroup.inStock = inStockFlag < 0 ? null : parcel$$4.readInt() == 1;
		variantGroup.id = parcel$$4.readLong();
		variantGroup.group = parcel$$4.readString();
		return variantGroup;
	}

	private ProductVariant readProductVariant(Parcel parcel$$5) {
		ProductVariant productVariant = new ProductVariant();
		productVariant.marketPrice = parcel$$5.readDouble();
		productVariant.fSellPrice = parcel$$5.readString();
		productVariant.fMarketPrice = parcel$$5.readString();
		productVariant.stockQty = parcel$$5.readDouble();
		productVariant.sellPrice = parcel$$5.readDouble();
		productVariant.photoUrl = parcel$$5.readString();
		int namesSize = parcel$$5.readInt();
		// names uses the bare-string layout, so it goes through readStringList rather than a
		// reader with per-element flags.
		productVariant.names = namesSize < 0 ? null : readStringList(namesSize, parcel$$5);
		productVariant.name = parcel$$5.readString();
		productVariant.inStock = parcel$$5.readInt() == 1;
		productVariant.id = parcel$$5.readLong();
		productVariant.savePercent = parcel$$5.readDouble();
		productVariant.sku = parcel$$5.readString();
		productVariant.currencyId = parcel$$5.readString();
		return productVariant;
	}

	private ProductComboPivot readProductComboPivot(Parcel parcel$$6) {
		ProductComboPivot productComboPivot = new ProductComboPivot();
		productComboPivot.productId = parcel$$6.readLong();
		productComboPivot.productVariantId = parcel$$6.readLong();
		productComboPivot.qty = parcel$$6.readDouble();
		productComboPivot.productVariantName = parcel$$6.readString();
		productComboPivot.productVariantSKU = parcel$$6.readString();
		return productComboPivot;
	}

	private ProductCombo readProductCombo(Parcel parcel$$7) {
		// Mirrors writeProductCombo field for field; the photos list sits mid-stream and the items
		// list is last.
		ProductCombo productCombo$$1 = new ProductCombo();
		productCombo$$1.marketPrice = parcel$$7.readDouble();
		productCombo$$1.fSellPrice = parcel$$7.readString();
		productCombo$$1.fMarketPrice = parcel$$7.readString();
		productCombo$$1.reviewerRating = parcel$$7.readDouble();
		productCombo$$1.stockQty = parcel$$7.readDouble();
		productCombo$$1.description = parcel$$7.readString();
		productCombo$$1.weight = parcel$$7.readDouble();
		productCombo$$1.sellPrice = parcel$$7.readDouble();
		productCombo$$1.storeId = parcel$$7.readLong();
		int photosSize = parcel$$7.readInt();
		productCombo$$1.photos = photosSize < 0 ? null : readPhotoList(photosSize, parcel$$7);
		productCombo$$1.photoUrl = parcel$$7.readString();
		productCombo$$1.name = parcel$$7.readString();
		productCombo$$1.isPreorder = parcel$$7.readInt() == 1;
		productCombo$$1.inStock = parcel$$7.readInt() == 1;
		productCombo$$1.shareUrl = parcel$$7.readString();
		productCombo$$1.id = parcel$$7.readLong();
		productCombo$$1.savePercent = parcel$$7.readDouble();
		// Here trackInventory is a boolean, written as 1 or 0.
		productCombo$$1.trackInventory = parcel$$7.readInt() == 1;
		productCombo$$1.currencyId = parcel$$7.readString();
		int itemsSize = parcel$$7.readInt();
		// items holds full Products, each of which may carry its own related products, variants
		// and variant groups.
		productCombo$$1.items = itemsSize < 0 ? null : readProductList(itemsSize, parcel$$7);
		return productCombo$$1;
	}

	/**
	 * The caller has already read the count and passes it only when it is zero or more, so a count
	 * of zero gives an empty list.
	 */
	private ArrayList<Product> readProductList(int int0$$0, Parcel parcel) {
		ArrayList<Product> list$$0 = new ArrayList<Product>();
		for (int int1$$0 = 0; int1$$0 < int0$$0; int1$$0 ++) {
			// Each element carries its own presence int, so a list may hold nulls. For example,
			// [productA, null] is written as 2, then 1 plus productA's fields, then -1.
			Product item$$0 = parcel.readInt() == -1 ? null : readProduct(parcel);
			list$$0.add(item$$0);
		}
		return list$$0;
	}

	private ArrayList<VariantGroup> readVariantGroupList(int int0$$2, Parcel parcel) {
		ArrayList<VariantGroup> list$$2 = new ArrayList<VariantGroup>();
		for (int int1$$2 = 0; int1$$2 < int0$$2; int1$$2 ++) {
			VariantGroup item$$2 = parcel.readInt() == -1 ? null : readVariantGroup(parcel);
			list$$2.add(item$$2);
		}
		return list$$2;
	}

	private ArrayList<ProductVariant> readProductVariantList(int int0$$3, Parcel parcel) {
		ArrayList<ProductVariant> list$$3 = new ArrayList<ProductVariant>();
		for (int int1$$3 = 0; int1$$3 < int0$$3; int1$$3 ++) {
			ProductVariant item$$3 = parcel.readInt() == -1 ? null : readProductVariant(parcel);
			list$$3.add(item$$3);
		}
		return list$$3;
	}

	/**
	 * Unlike the other list readers this reads no presence int per element; readString alone
	 * restores each entry, null included.
	 */
	private ArrayList<String> readStringList(int int0$$4, Parcel parcel) {
		ArrayList<String> list$$4 = new ArrayList<String>();
		for (int int1$$4 = 0; int1$$4 < int0$$4; int1$$4 ++) {
			String item$$4 = parcel.readString();
			list$$4.add(item$$4);
		}
		return list$$4;
	}

	private ArrayList<Photo> readPhotoList(int int0$$1, Parcel parcel) {
		ArrayList<Photo> list$$1 = new ArrayList<Photo>();
		for (int int1$$1 = 0; int1$$1 < int0$$1; int1$$1 ++) {
			Photo item$$1 = parcel.readInt() == -1 ? null : readPhoto(parcel);
			list$$1.add(item$$1);
		}
		return list$$1;
	}

	/**
	 * Writes the combo in the fixed order readProductCombo reads it. A list is written as -1 when
	 * null, otherwise as its size followed, per element, by -1 for a null element or 1 then its
	 * fields; photos of [p, null] become 2, 1, p.url2, p.url, -1.
	 */
	private void writeProductCombo(ProductCombo productCombo, Parcel parcel, int flags) {
		parcel.writeDouble(productCombo.marketPrice);
		parcel.writeString(productCombo.fSellPrice);
		parcel.writeString(productCombo.fMarketPrice);
		parcel.writeDouble(productCombo.reviewerRating);
		parcel.writeDouble(productCombo.stockQty);
		parcel.writeString(productCombo.description);
		parcel.writeDouble(productCombo.weight);
		parcel.writeDouble(productCombo.sellPrice);
		parcel.writeLong(productCombo.storeId);
		if (productCombo.photos == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(productCombo.photos.size());
			for (Photo photo : productCombo.photos) {
				if (photo == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writePhoto(photo, parcel, flags);
				}
			}
		}
		parcel.writeString(productCombo.photoUrl);
		parcel.writeString(productCombo.name);
		parcel.writeInt(productCombo.isPreorder ? 1 : 0);
		parcel.writeInt(productCombo.inStock ? 1 : 0);
		parcel.writeString(productCombo.shareUrl);
		parcel.writeLong(productCombo.id);
		parcel.writeDouble(productCombo.savePercent);
		// Stored as 1 or 0 and read back with == 1.
		parcel.writeInt(productCombo.trackInventory ? 1 : 0);
		parcel.writeString(productCombo.currencyId);
		if (productCombo.items == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(productCombo.items.size());
			for (Product product : productCombo.items) {
				if (product == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeProduct(product, parcel, flags);
				}
			}
		}
	}

	private void writePhoto(Photo photo, Parcel parcel, int flags) {
		parcel.writeString(photo.url2);
		parcel.writeString(photo.url);
	}

	/**
	 * Writes the Product in the order readProduct reads it. Lists of variant groups, variants,
	 * photos and related products use the size-then-flag layout, while the variantTypes string
	 * list uses size then bare strings.
	 */
	private void writeProduct(Product product, Parcel parcel, int flags) {
		parcel.writeDouble(product.marketPrice);
		parcel.writeString(product.fSellPrice);
		if (product.variantsgroupsub == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.variantsgroupsub.size());
			for (VariantGroup variantGroup : product.variantsgroupsub) {
				if (variantGroup == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeVariantGroup(variantGroup, parcel, flags);
				}
			}
		}
		parcel.writeString(product.fMarketPrice);
		parcel.writeDouble(product.reviewerRating);
		parcel.writeDouble(product.stockQty);
		parcel.writeLong(product.productGroupId);
		parcel.writeString(product.description);
		parcel.writeDouble(product.sellPrice);
		parcel.writeInt(product.hasVariant ? 1 : 0);
		if (product.variants == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.variants.size());
			for (ProductVariant productVariant : product.variants) {
				if (productVariant == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeProductVariant(productVariant, parcel, flags);
				}
			}
		}
		if (product.photos == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.photos.size());
			for (Photo photo : product.photos) {
				if (photo == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writePhoto(photo, parcel, flags);
				}
			}
		}
		parcel.writeString(product.photoUrl);
		// Only a presence flag here, not a count, since pivot is one object.
		if (product.pivot == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeProductComboPivot(product.pivot, parcel, flags);
		}
		parcel.writeInt(product.inStock ? 1 : 0);
		parcel.writeLong(product.id);
		if (product.relateds == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.relateds.size());
			// Recurses per related product, so the whole tree of related products below this one
			// is written inline.
			for (Product related : product.relateds) {
				if (related == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeProduct(related, parcel, flags);
				}
			}
		}
		parcel.writeString(product.sku);
		parcel.writeString(product.condition_name);
		// Written as stored, so any int value round-trips, not only 0 or 1.
		parcel.writeInt(product.trackInventory);
		parcel.writeString(product.currencyId);
		parcel.writeDouble(product.holdQty);
		parcel.writeString(product.productGroupName);
		parcel.writeDouble(product.weight);
		parcel.writeString(product.brand_name);
		parcel.writeLong(product.storeId);
		if (product.variantTypes == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.variantTypes.size());
			// No per-element flag; Parcel.writeString encodes a null element itself.
			for (String string : product.variantTypes) {
				parcel.writeString(string);
			}
		}
		parcel.writeString(product.variantLabel);
		parcel.writeString(product.name);
		parcel.writeInt(product.isPreorder ? 1 : 0);
		if (product.variantsgroupsubsub == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.variantsgroupsubsub.size());
			for (VariantGroup variantGroup$$1 : product.variantsgroupsubsub) {
				if (variantGroup$$1 == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeVariantGroup(variantGroup$$1, parcel, flags);
				}
			}
		}
		parcel.writeString(product.shareUrl);
		parcel.writeDouble(product.savePercent);
		if (product.variantsgroup == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(product.variantsgroup.size());
			for (VariantGroup variantGroup$$2 : product.variantsgroup) {
				if (variantGroup$$2 == null) {
					parcel.writeInt(-1);
				} else {
					parcel.writeInt(1);
					writeVariantGroup(variantGroup$$2, parcel, flags);
				}
			}
		}
	}

	/**
	 * Writes the fields in readVariantGroup's order; inStock alone gets a presence int ahead of
	 * its value because it can be null.
	 */
	private void writeVariantGroup(VariantGroup variantGroup, Parcel parcel, int flags) {
		parcel.writeString(variantGroup.subgroup);
		parcel.writeString(variantGroup.name);
		parcel.writeDouble(variantGroup.stockQty);
		if (variantGroup.inStock == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			parcel.writeInt(variantGroup.inStock ? 1 : 0);
		}
		parcel.writeLong(variantGroup.id);
		parcel.writeString(variantGroup.group);
	}

	/**
	 * Mirrors readProductVariant; names is written as its size then bare strings, or -1 when null.
	 */
	private void writeProductVariant(ProductVariant productVariant, Parcel parcel, int flags) {
		parcel.writeDouble(productVariant.marketPrice);
		parcel.writeString(productVariant.fSellPrice);
		parcel.writeString(productVariant.fMarketPrice);
		parcel.writeDouble(productVariant.stockQty);
		parcel.writeDouble(productVariant.sellPrice);
		parcel.writeString(productVariant.photoUrl);
		if (productVariant.names == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(productVariant.names.size());
			for (String string$$1 : productVariant.names) {
				parcel.writeString(string$$1);
			}
		}
		parcel.writeString(productVariant.name);
		// Stored as 1 or 0; readProductVariant treats only 1 as true.
		parcel.writeInt(productVariant.inStock ? 1 : 0);
		parcel.writeLong(productVariant.id);
		parcel.writeDouble(productVariant.savePercent);
		parcel.writeString(productVariant.sku);
		parcel.writeString(productVariant.currencyId);
	}

	/**
	 * Writes only the five pivot fields; writeProduct has already written the 1 marking the pivot
	 * present.
	 */
	private void writeProductComboPivot(ProductComboPivot productComboPivot, Parcel parcel, int flags) {
		parcel.writeLong(productComboPivot.productId);
		parcel.writeLong(productComboPivot.productVariantId);
		parcel.writeDouble(productComboPivot.qty);
		parcel.writeString(productComboPivot.productVariantName);
		parcel.writeString(productComboPivot.productVariantSKU);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Hands back the wrapped combo itself, which is null when null was wrapped or a -1 was read.
	 */
	@Override
	public ProductCombo getParcel() {
		return productCombo$$0;
	}

}
