/*
 * Converts a Product, with its nested variant groups, variants, photos, combo pivot and related
 * products, to and from an Android Parcel for the Parceler library. writeToParcel writes a
 * presence marker, then writeProduct lays the fields out in a fixed sequence and hands nested
 * objects to the smaller write helpers. CREATOR rebuilds a wrapper whose constructor reads the
 * same marker and calls readProduct, which consumes values in exactly the order writeProduct
 * produced them. A field added, removed or reordered on one side must be mirrored on the other, or
 * every later read lands on the wrong values.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

/**
 * Implements ParcelWrapper so callers can get the unwrapped Product back through getParcel after
 * the Parcel round trip.
 */
public class Product$$Parcelable implements Parcelable, ParcelWrapper<com.zalmetra.olseramobile.model.Product> {

    /**
     * The wrapped value; it may be null, which is encoded as a single -1 marker with no fields
     * after it.
     */
    private com.zalmetra.olseramobile.model.Product product;

    /**
     * Android looks up this static CREATOR field by name to rebuild wrappers when unparcelling;
     * newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<Product$$Parcelable> CREATOR = new Parcelable.Creator<Product$$Parcelable>() {
        @Override
        public Product$$Parcelable createFromParcel(Parcel parcel) {
            return new Product$$Parcelable(parcel);
        }

        @Override
        public Product$$Parcelable[] newArray(int size) {
            return new Product$$Parcelable[size];
        }
    };

    public Product$$Parcelable(Parcel parcel) {
        // Reads the marker written by writeToParcel: -1 means the wrapper held null, and any other
        // value means a full Product layout follows.
        this.product = parcel.readInt() == -1 ? null : readProduct(parcel);
    }

    /**
     * Wraps an existing Product for writing; the reference is stored as given.
     */
    public Product$$Parcelable(com.zalmetra.olseramobile.model.Product product) {
        this.product = product;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The marker goes before the body because the reading constructor checks it first to
        // decide whether to call readProduct at all.
        if (product == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeProduct(product, parcel, flags);
        }
    }

    /**
     * Builds a Product through its no-arg constructor and assigns fields directly. Each read here
     * must match the write at the same position in writeProduct, in both order and type
     * (readDouble against writeDouble, readLong against writeLong).
     */
    private com.zalmetra.olseramobile.model.Product readProduct(Parcel parcel) {
        com.zalmetra.olseramobile.model.Product product = new com.zalmetra.olseramobile.model.Product();
        product.marketPrice = parcel.readDouble();
        product.fSellPrice = parcel.readString();
        // Lists are prefixed by their size, with -1 meaning the list itself was null. A null list
        // therefore reads back as null, and an empty list reads back as an empty ArrayList, so the
        // two cases stay distinct.
        int size$1 = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.VariantGroup> list$1 = size$1 < 0 ? null : new ArrayList<VariantGroup>();
        if (size$1 >= 0) {
            for (int i$1 = 0; i$1 < size$1; i$1++) {
                com.zalmetra.olseramobile.model.VariantGroup item$1;
                // Each element carries its own marker, so a list may hold null entries. For
                // example, [g, null] was written as 2, 1, g's fields, -1; reading gives size 2,
                // then readVariantGroup for the 1 and null for the -1.
                item$1 = parcel.readInt() == -1 ? null : readVariantGroup(parcel);
                list$1.add(item$1);
            }
        }
        product.variantsgroupsub = list$1;
        product.fMarketPrice = parcel.readString();
        product.reviewerRating = parcel.readDouble();
        product.stockQty = parcel.readDouble();
        product.productGroupId = parcel.readLong();
        product.description = parcel.readString();
        product.sellPrice = parcel.readDouble();
        // Booleans travel as 1 or 0, and any value other than 1 reads as false.
        product.hasVariant = parcel.readInt() == 1;
        int size$2 = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.ProductVariant> list$2 = size$2 < 0 ? null : new ArrayList<ProductVariant>();
        if (size$2 >= 0) {
            for (int i$2 = 0; i$2 < size$2; i$2++) {
                com.zalmetra.olseramobile.model.ProductVariant item$2;
                item$2 = parcel.readInt() == -1 ? null : readProductVariant(parcel);
                list$2.add(item$2);
            }
        }
        product.variants = list$2;
        int size$3 = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.Photo> list$3 = size$3 < 0 ? null : new ArrayList<Photo>();
        if (size$3 >= 0) {
            for (int i$3 = 0; i$3 < size$3; i$3++) {
                com.zalmetra.olseramobile.model.Photo item$3;
                item$3 = parcel.readInt() == -1 ? null : readPhoto(parcel);
                list$3.add(item$3);
            }
        }
        product.photos = list$3;
        product.photoUrl = parcel.readString();
        // The pivot is a single optional object, so it uses a 1/-1 presence marker rather than a
        // size.
        product.pivot = parcel.readInt() == -1 ? null : readProductComboPivot(parcel);
        product.inStock = parcel.readInt() == 1;
        product.id = parcel.readLong();
        int size$4 = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.Product> list$4 = size$4 < 0 ? null : new ArrayList<com.zalmetra.olseramobile.model.Product>();
        if (size$4 >= 0) {
            for (int i$4 = 0; i$4 < size$4; i$4++) {
                com.zalmetra.olseramobile.model.Product item$4;
                // Related products are full Products read by recursing into this method. Each one
                // consumes its whole nested layout, including its own related list, before the
                // next element's marker is read.
                item$4 = parcel.readInt() == -1 ? null : readProduct(parcel);
                list$4.add(item$4);
            }
        }
        product.relateds = list$4;
        product.sku = parcel.readString();
        product.condition_name = parcel.readString();
        product.trackInventory = parcel.readInt();
        product.currencyId = parcel.readString();
        product.holdQty = parcel.readDouble();
        product.productGroupName = parcel.readString();
        product.weight = parcel.readDouble();
        product.brand_name = parcel.readString();
        product.storeId = parcel.readLong();
        int size$5 = parcel.readInt();
        // String lists have no per-element marker because readString returns null for a null that
        // writeString recorded.
        ArrayList<String> list$5 = size$5 < 0 ? null : new ArrayList<String>();
        if (size$5 >= 0) {
            for (int i$5 = 0; i$5 < size$5; i$5++) {
                String item$5;
                item$5 = parcel.readString();
                list$5.add(item$5);
            }
        }
        product.variantTypes = list$5;
        product.variantLabel = parcel.readString();
        product.name = parcel.readString();
        product.isPreorder = parcel.readInt() == 1;
        int size$6 = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.VariantGroup> list$6 = size$6 < 0 ? null : new ArrayList<VariantGroup>();
        if (size$6 >= 0) {
            for (int i$6 = 0; i$6 < size$6; i$6++) {
                com.zalmetra.olseramobile.model.VariantGroup item$6;
                item$6 = parcel.readInt() == -1 ? null : readVariantGroup(parcel);
                list$6.add(item$6);
            }
        }
        product.variantsgroupsubsub = list$6;
        product.shareUrl = parcel.readString();
        product.savePercent = parcel.readDouble();
        int size = parcel.readInt();
        ArrayList<com.zalmetra.olseramobile.model.VariantGroup> list = size < 0 ? null : new ArrayList<VariantGroup>();
        if (size >= 0) {
            for (int i = 0; i < size; i++) {
                com.zalmetra.olseramobile.model.VariantGroup item;
                item = parcel.readInt() == -1 ? null : readVariantGroup(parcel);
                list.add(item);
            }
        }
        product.variantsgroup = list;
        // Stops exactly where writeProduct stopped, so a caller looping over a relateds list can
        // read the next element's marker right away.
        return product;
    }

    /**
     * Reads the layout that writeVariantGroup produces; all three VariantGroup lists on Product
     * use it.
     */
    private com.zalmetra.olseramobile.model.VariantGroup readVariantGroup(Parcel parcel) {
        com.zalmetra.olseramobile.model.VariantGroup variantGroup = new com.zalmetra.olseramobile.model.VariantGroup();
        variantGroup.subgroup = parcel.readString();
        variantGroup.name = parcel.readString();
        variantGroup.stockQty = parcel.readDouble();
        // inStock is a nullable Boolean stored in up to two ints: a presence marker, then the
        // value only when it is present. For example, null was written as -1 alone and true as 1
        // then 1, so a negative marker must skip the second read.
        int inStockMarker = parcel.readInt();
        variantGroup.inStock = inStockMarker < 0 ? null : parcel.readInt() == 1;
        variantGroup.id = parcel.readLong();
        variantGroup.group = parcel.readString();
        return variantGroup;
    }

    /**
     * Mirrors writeProductVariant field for field, including the size-prefixed names list in the
     * middle of the layout.
     */
    private com.zalmetra.olseramobile.model.ProductVariant readProductVariant(Parcel parcel) {
        com.zalmetra.olseramobile.model.ProductVariant productVariant = new com.zalmetra.olseramobile.model.ProductVariant();
        productVariant.marketPrice = parcel.readDouble();
        productVariant.fSellPrice = parcel.readString();
        productVariant.fMarketPrice = parcel.readString();
        productVariant.stockQty = parcel.readDouble();
        productVariant.sellPrice = parcel.readDouble();
        productVariant.photoUrl = parcel.readString();
        int size$1 = parcel.readInt();
        ArrayList<String> list$1 = size$1 < 0 ? null : new ArrayList<String>();
        if (size$1 >= 0) {
            for (int i$1 = 0; i$1 < size$1; i$1++) {
                String item$1;
                item$1 = parcel.readString();
                list$1.add(item$1);
            }
        }
        productVariant.names = list$1;
        productVariant.name = parcel.readString();
        productVariant.inStock = parcel.readInt() == 1;
        productVariant.id = parcel.readLong();
        productVariant.savePercent = parcel.readDouble();
        productVariant.sku = parcel.readString();
        productVariant.currencyId = parcel.readString();
        return productVariant;
    }

    /**
     * Photo holds only two strings, read in the order url2 then url, as they were written.
     */
    private com.zalmetra.olseramobile.model.Photo readPhoto(Parcel parcel) {
        com.zalmetra.olseramobile.model.Photo photo = new com.zalmetra.olseramobile.model.Photo();
        photo.url2 = parcel.readString();
        photo.url = parcel.readString();
        return photo;
    }

    /**
     * Reads the pivot's two ids, its quantity and its variant labels in writeProductComboPivot's
     * order.
     */
    private com.zalmetra.olseramobile.model.ProductComboPivot readProductComboPivot(Parcel parcel) {
        com.zalmetra.olseramobile.model.ProductComboPivot productComboPivot = new com.zalmetra.olseramobile.model.ProductComboPivot();
        productComboPivot.productId = parcel.readLong();
        productComboPivot.productVariantId = parcel.readLong();
        productComboPivot.qty = parcel.readDouble();
        productComboPivot.productVariantName = parcel.readString();
        productComboPivot.productVariantSKU = parcel.readString();
        return productComboPivot;
    }

    /**
     * Writes the layout that readProduct expects; parcelFlags is passed on unchanged to the nested
     * writers.
     */
    private void writeProduct(com.zalmetra.olseramobile.model.Product product, Parcel parcel, int parcelFlags) {
        parcel.writeDouble(product.marketPrice);
        parcel.writeString(product.fSellPrice);
        // A null list writes only -1 and no elements; otherwise the size comes first so the reader
        // knows how many marker-plus-item entries follow.
        if (product.variantsgroupsub == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.variantsgroupsub.size());
            for (com.zalmetra.olseramobile.model.VariantGroup item$1 : product.variantsgroupsub) {
                if (item$1 == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeVariantGroup(item$1, parcel, parcelFlags);
                }
            }
        }
        parcel.writeString(product.fMarketPrice);
        parcel.writeDouble(product.reviewerRating);
        parcel.writeDouble(product.stockQty);
        parcel.writeLong(product.productGroupId);
        parcel.writeString(product.description);
        parcel.writeDouble(product.sellPrice);
        // Primitive booleans become 1 or 0 because readProduct compares them with 1.
        parcel.writeInt(product.hasVariant ? 1 : 0);
        if (product.variants == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.variants.size());
            for (com.zalmetra.olseramobile.model.ProductVariant item$2 : product.variants) {
                if (item$2 == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeProductVariant(item$2, parcel, parcelFlags);
                }
            }
        }
        if (product.photos == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.photos.size());
            for (com.zalmetra.olseramobile.model.Photo item$3 : product.photos) {
                if (item$3 == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writePhoto(item$3, parcel, parcelFlags);
                }
            }
        }
        parcel.writeString(product.photoUrl);
        if (product.pivot == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeProductComboPivot(product.pivot, parcel, parcelFlags);
        }
        parcel.writeInt(product.inStock ? 1 : 0);
        parcel.writeLong(product.id);
        if (product.relateds == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.relateds.size());
            for (com.zalmetra.olseramobile.model.Product item$4 : product.relateds) {
                if (item$4 == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    // Recurses for each related product, writing it completely inside its parent's
                    // layout before moving on to the next element; that product's own relateds are
                    // nested the same way.
                    writeProduct(item$4, parcel, parcelFlags);
                }
            }
        }
        parcel.writeString(product.sku);
        parcel.writeString(product.condition_name);
        // trackInventory is written as a raw int, so any value, including negatives, round-trips
        // unchanged.
        parcel.writeInt(product.trackInventory);
        parcel.writeString(product.currencyId);
        parcel.writeDouble(product.holdQty);
        parcel.writeString(product.productGroupName);
        parcel.writeDouble(product.weight);
        parcel.writeString(product.brand_name);
        parcel.writeLong(product.storeId);
        // Strings are written directly with no per-item marker, since writeString records a null
        // on its own.
        if (product.variantTypes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.variantTypes.size());
            for (String item$5 : product.variantTypes) {
                parcel.writeString(item$5);
            }
        }
        parcel.writeString(product.variantLabel);
        parcel.writeString(product.name);
        parcel.writeInt(product.isPreorder ? 1 : 0);
        if (product.variantsgroupsubsub == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.variantsgroupsubsub.size());
            for (com.zalmetra.olseramobile.model.VariantGroup item$6 : product.variantsgroupsubsub) {
                if (item$6 == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeVariantGroup(item$6, parcel, parcelFlags);
                }
            }
        }
        parcel.writeString(product.shareUrl);
        parcel.writeDouble(product.savePercent);
        // The last field of the layout; readProduct also reads variantsgroup last, after
        // savePercent.
        if (product.variantsgroup == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(product.variantsgroup.size());
            for (com.zalmetra.olseramobile.model.VariantGroup item : product.variantsgroup) {
                if (item == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeVariantGroup(item, parcel, parcelFlags);
                }
            }
        }
    }

    /**
     * Writes a VariantGroup in the order readVariantGroup reads it.
     */
    private void writeVariantGroup(com.zalmetra.olseramobile.model.VariantGroup variantGroup, Parcel parcel, int parcelFlags) {
        parcel.writeString(variantGroup.subgroup);
        parcel.writeString(variantGroup.name);
        parcel.writeDouble(variantGroup.stockQty);
        // The nullable inStock needs its own marker because a plain 1/0 cannot represent null.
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
     * Writes a ProductVariant. Its inStock is a plain 1/0 with no null marker, which matches how
     * readProductVariant reads it.
     */
    private void writeProductVariant(com.zalmetra.olseramobile.model.ProductVariant productVariant, Parcel parcel, int parcelFlags) {
        parcel.writeDouble(productVariant.marketPrice);
        parcel.writeString(productVariant.fSellPrice);
        parcel.writeString(productVariant.fMarketPrice);
        parcel.writeDouble(productVariant.stockQty);
        parcel.writeDouble(productVariant.sellPrice);
        parcel.writeString(productVariant.photoUrl);
        // The same size-or-minus-one prefix as the Product lists; readProductVariant uses it to
        // tell a null names list from an empty one.
        if (productVariant.names == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(productVariant.names.size());
            for (String item$1 : productVariant.names) {
                parcel.writeString(item$1);
            }
        }
        parcel.writeString(productVariant.name);
        parcel.writeInt(productVariant.inStock ? 1 : 0);
        parcel.writeLong(productVariant.id);
        parcel.writeDouble(productVariant.savePercent);
        parcel.writeString(productVariant.sku);
        parcel.writeString(productVariant.currencyId);
    }

    /**
     * Writes url2 before url, matching readPhoto.
     */
    private void writePhoto(com.zalmetra.olseramobile.model.Photo photo, Parcel parcel, int parcelFlags) {
        parcel.writeString(photo.url2);
        parcel.writeString(photo.url);
    }

    /**
     * Writes the pivot fields in the order readProductComboPivot consumes them: the two longs, the
     * double, then the two strings.
     */
    private void writeProductComboPivot(com.zalmetra.olseramobile.model.ProductComboPivot productComboPivot, Parcel parcel, int parcelFlags) {
        parcel.writeLong(productComboPivot.productId);
        parcel.writeLong(productComboPivot.productVariantId);
        parcel.writeDouble(productComboPivot.qty);
        parcel.writeString(productComboPivot.productVariantName);
        parcel.writeString(productComboPivot.productVariantSKU);
    }

    /**
     * Returns 0 because the layout holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the wrapped Product. After unparcelling, this is the object readProduct built, or
     * null if a null marker was read.
     */
    @Override
    public com.zalmetra.olseramobile.model.Product getParcel() {
        return product;
    }
}
