/*
 * Flattens a DiscountVoucher, with its products, variants, photos, combo pivots and product
 * groups, into an Android Parcel and rebuilds it from one. writeToParcel hands the wrapped voucher
 * to writeDiscountVoucher, which calls per-type write helpers, and the Parcel constructor mirrors
 * that through readDiscountVoucher and matching read helpers. A Parcel stores no field names, so
 * each reader must consume values in exactly the order and types its writer produced. Nullable
 * objects are preceded by an int marker, -1 for null and 1 for present, and lists by their size or
 * -1 for a null list.
 */
package com.zalmetra.olseramobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmetra.olseramobile.model.db.ProductGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;

public class DiscountVoucher$$Parcelable implements Parcelable, ParcelWrapper<DiscountVoucher> {
    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<DiscountVoucher$$Parcelable> CREATOR = new Parcelable.Creator<DiscountVoucher$$Parcelable>() {
        public DiscountVoucher$$Parcelable createFromParcel(Parcel in) {
            return new DiscountVoucher$$Parcelable(in);
        }

        public DiscountVoucher$$Parcelable[] newArray(int size) {
            return new DiscountVoucher$$Parcelable[size];
        }
    };
    /**
     * The wrapped voucher; it may be null, which is encoded as a lone -1 marker with nothing after
     * it.
     */
    private DiscountVoucher discountVoucher;

 /**
  * Reads the leading presence marker written by writeToParcel; -1 leaves the voucher null and any
  * other value goes on to read the full voucher body, so the marker must stay the first int in the
  * stream.
  */
 public DiscountVoucher$$Parcelable(Parcel parcel) {
     this.discountVoucher = parcel.readInt() == -1 ? null : readDiscountVoucher(parcel);
 }

 /**
  * Wraps an existing voucher for writing; the reference is kept as given, and null is accepted and
  * later written as -1.
  */
 public DiscountVoucher$$Parcelable(DiscountVoucher discountVoucher) {
     this.discountVoucher = discountVoucher;
 }

 /**
  * For a present voucher the parcel starts with 1, then the voucher body beginning with
  * salesOrderId as a long; a null voucher produces only -1.
  */
 public void writeToParcel(Parcel parcel, int flags) {
     if (this.discountVoucher == null) {
         parcel.writeInt(-1);
         return;
     }
     parcel.writeInt(1);
     writeDiscountVoucher(this.discountVoucher, parcel, flags);
 }

    /**
     * Rebuilds a voucher field by field in the exact order writeDiscountVoucher emits them;
     * moving, adding or retyping any step without the same change there shifts every later read
     * onto the wrong bytes.
     */
    private DiscountVoucher readDiscountVoucher(Parcel parcel) {
        DiscountVoucher discountVoucher = new DiscountVoucher();
        discountVoucher.salesOrderId = parcel.readLong();
        discountVoucher.discountRate = parcel.readDouble();
        discountVoucher.code = parcel.readString();
        discountVoucher.discountPercent = parcel.readDouble();
        discountVoucher.fActiveDate = parcel.readString();
        discountVoucher.fExpiryDate = parcel.readString();
        discountVoucher.fDiscountPercent = parcel.readString();
        discountVoucher.usage = parcel.readInt();
        discountVoucher.fMinOrderAmount = parcel.readString();
        discountVoucher.discountAmount = parcel.readDouble();
        discountVoucher.title = parcel.readString();
        // Dates travel as Java-serialized objects; the cast relies on the writer having put a
        // Date, or null, in this slot.
        discountVoucher.expiryDate = (Date) parcel.readSerializable();
        // A negative count means the list was null on the writing side, while a count of 0 yields
        // an empty, non-null list. Each element then has its own marker, so a list written as [p,
        // null] reads as count 2, marker 1 plus the product body, then marker -1.
        int length = parcel.readInt();
        ArrayList arrayList;
        if (length < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList();
            int i = 0;
            while (i < length) {
                arrayList.add(parcel.readInt() == -1 ? null : readProduct(parcel));
                i++;
            }
        }
        // validProducts is assigned through InjectionUtil reflection rather than direct field
        // access, using the raw ArrayList built above.
        InjectionUtil.setField(DiscountVoucher.class, discountVoucher, "validProducts", arrayList);
        discountVoucher.minOrderAmount = parcel.readDouble();
        discountVoucher.noExpiry = parcel.readInt();
        discountVoucher.activeDate = (Date) parcel.readSerializable();
        // Reuses length and arrayList for the second list; the first list is already stored in the
        // voucher, so reassigning the locals does not affect it.
        length = parcel.readInt();
        if (length < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList();
            int i = 0;
            while (i < length) {
                arrayList.add(parcel.readInt() == -1 ? null : readProductGroup(parcel));
                i++;
            }
        }
        InjectionUtil.setField(DiscountVoucher.class, discountVoucher, "validProductGroups", arrayList);
        discountVoucher.id = parcel.readLong();
        discountVoucher.fDiscountAmount = parcel.readString();
        discountVoucher.validForAllProducts = parcel.readInt();
        discountVoucher.voucherCode = parcel.readString();
        discountVoucher.salesOrderNo = parcel.readString();
        return discountVoucher;
    }

 /**
  * Mirrors writeProduct slot for slot. Related products are read by calling readProduct again, so
  * nested relateds are rebuilt to whatever depth was written.
  */
 private Product readProduct(Parcel parcel) {
     Product product = new Product();
     product.marketPrice = parcel.readDouble();
     product.fSellPrice = parcel.readString();
     int length = parcel.readInt();
     ArrayList arrayList;
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readVariantGroup(parcel));
             i++;
         }
     }
     product.variantsgroupsub = arrayList;
     product.fMarketPrice = parcel.readString();
     product.reviewerRating = parcel.readDouble();
     product.stockQty = parcel.readDouble();
     product.productGroupId = parcel.readLong();
     product.description = parcel.readString();
     product.sellPrice = parcel.readDouble();
     // Booleans travel as ints; only 1 reads as true, so 0 or any other value gives false.
     product.hasVariant = parcel.readInt() == 1;
     length = parcel.readInt();
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readProductVariant(parcel));
             i++;
         }
     }
     product.variants = arrayList;
     length = parcel.readInt();
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readPhoto(parcel));
             i++;
         }
     }
     product.photos = arrayList;
     product.photoUrl = parcel.readString();
     // The combo pivot is a single optional object, so it uses only a presence marker and no
     // count.
     product.pivot = parcel.readInt() == -1 ? null : readProductComboPivot(parcel);
     product.inStock = parcel.readInt() == 1;
     product.id = parcel.readLong();
     length = parcel.readInt();
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readProduct(parcel));
             i++;
         }
     }
     product.relateds = arrayList;
     product.sku = parcel.readString();
     product.condition_name = parcel.readString();
     product.trackInventory = parcel.readInt();
     product.currencyId = parcel.readString();
     product.holdQty = parcel.readDouble();
     product.productGroupName = parcel.readString();
     product.weight = parcel.readDouble();
     product.brand_name = parcel.readString();
     product.storeId = parcel.readLong();
     // The strings carry no per-element marker because Parcel.writeString and readString encode
     // null themselves.
     length = parcel.readInt();
     ArrayList<String> arrayList2;
     if (length < 0) {
         arrayList2 = null;
     } else {
         arrayList2 = new ArrayList<>();
         int i = 0;
         while (i < length) {
             arrayList2.add(parcel.readString());
             i++;
         }
     }
     product.variantTypes = arrayList2;
     product.variantLabel = parcel.readString();
     product.name = parcel.readString();
     product.isPreorder = parcel.readInt() == 1;
     // This method reads three VariantGroup lists, and their order must match writeProduct:
     // variantsgroupsub first, then variantsgroupsubsub, then variantsgroup.
     length = parcel.readInt();
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readVariantGroup(parcel));
             i++;
         }
     }
     product.variantsgroupsubsub = arrayList;
     product.shareUrl = parcel.readString();
     product.savePercent = parcel.readDouble();
     length = parcel.readInt();
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readInt() == -1 ? null : readVariantGroup(parcel));
             i++;
         }
     }
     product.variantsgroup = arrayList;
     return product;
 }

    private VariantGroup readVariantGroup(Parcel parcel) {
        VariantGroup variantGroup = new VariantGroup();
        variantGroup.subgroup = parcel.readString();
        variantGroup.name = parcel.readString();
        variantGroup.stockQty = parcel.readDouble();
        // inStock spans one or two ints: the first readInt is the presence marker, and only when
        // it is not negative is a second int read for the value. A written pair 1, 0 gives false;
        // a lone -1 gives null and no second int is consumed, keeping the following id aligned.
        variantGroup.inStock = parcel.readInt() < 0 ? null : parcel.readInt() == 1;
        variantGroup.id = parcel.readLong();
        variantGroup.group = parcel.readString();
        return variantGroup;
    }

 /**
  * Reads a ProductVariant in writeProductVariant's order; its names list is plain strings preceded
  * by a count, with -1 meaning null.
  */
 private ProductVariant readProductVariant(Parcel parcel) {
     ProductVariant productVariant = new ProductVariant();
     productVariant.marketPrice = parcel.readDouble();
     productVariant.fSellPrice = parcel.readString();
     productVariant.fMarketPrice = parcel.readString();
     productVariant.stockQty = parcel.readDouble();
     productVariant.sellPrice = parcel.readDouble();
     productVariant.photoUrl = parcel.readString();
     int length = parcel.readInt();
     ArrayList arrayList;
     if (length < 0) {
         arrayList = null;
     } else {
         arrayList = new ArrayList();
         int i = 0;
         while (i < length) {
             arrayList.add(parcel.readString());
             i++;
         }
     }
     productVariant.names = arrayList;
     productVariant.name = parcel.readString();
     productVariant.inStock = parcel.readInt() == 1;
     productVariant.id = parcel.readLong();
     productVariant.savePercent = parcel.readDouble();
     productVariant.sku = parcel.readString();
     productVariant.currencyId = parcel.readString();
     return productVariant;
 }

 /**
  * Photo carries two strings, url2 before url, the same order writePhoto uses.
  */
 private Photo readPhoto(Parcel parcel) {
     Photo photo = new Photo();
     photo.url2 = parcel.readString();
     photo.url = parcel.readString();
     return photo;
 }

 /**
  * The pivot is read as two longs, a double and two strings, matching writeProductComboPivot.
  */
 private ProductComboPivot readProductComboPivot(Parcel parcel) {
     ProductComboPivot productComboPivot = new ProductComboPivot();
     productComboPivot.productId = parcel.readLong();
     productComboPivot.productVariantId = parcel.readLong();
     productComboPivot.qty = parcel.readDouble();
     productComboPivot.productVariantName = parcel.readString();
     productComboPivot.productVariantSKU = parcel.readString();
     return productComboPivot;
 }

    /**
     * Each readX call in the argument list runs before its setField, so the field names must stay
     * paired with the value types written for them: viewOrder an int, extra and name strings, and
     * id, storeId and parentId longs.
     */
    private ProductGroup readProductGroup(Parcel parcel) {
        ProductGroup productGroup = new ProductGroup();
        InjectionUtil.setField(ProductGroup.class, productGroup, "viewOrder", parcel.readInt());
        InjectionUtil.setField(ProductGroup.class, productGroup, "extra", parcel.readString());
        InjectionUtil.setField(ProductGroup.class, productGroup, "name", parcel.readString());
        InjectionUtil.setField(ProductGroup.class, productGroup, "id", parcel.readLong());
        InjectionUtil.setField(ProductGroup.class, productGroup, "storeId", parcel.readLong());
        InjectionUtil.setField(ProductGroup.class, productGroup, "parentId", parcel.readLong());

        return productGroup;
 }

    /**
     * Writes the voucher in a fixed field order that readDiscountVoucher replays; this method and
     * the reader form one format and must change together.
     */
    private void writeDiscountVoucher(DiscountVoucher discountVoucher, Parcel parcel, int flags) {
        parcel.writeLong(discountVoucher.salesOrderId);
        parcel.writeDouble(discountVoucher.discountRate);
        parcel.writeString(discountVoucher.code);
        parcel.writeDouble(discountVoucher.discountPercent);
        parcel.writeString(discountVoucher.fActiveDate);
        parcel.writeString(discountVoucher.fExpiryDate);
        parcel.writeString(discountVoucher.fDiscountPercent);
        parcel.writeInt(discountVoucher.usage);
        parcel.writeString(discountVoucher.fMinOrderAmount);
        parcel.writeDouble(discountVoucher.discountAmount);
        parcel.writeString(discountVoucher.title);
        parcel.writeSerializable(discountVoucher.expiryDate);

        // The list is fetched through InjectionUtil for the null check, the size and the
        // iteration; a null list writes only -1, otherwise the size precedes one marker and body
        // per element.
        if (InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher, "validProducts") == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher,
                    "validProducts").size());
            for (Product product : (List<Product>) InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher, "validProducts")) {
                // Null elements are kept as a -1 marker so the reader restores them at the same
                // positions instead of dropping them.
                if (product == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeProduct(product, parcel, flags);
                }
            }
        }

        parcel.writeDouble(discountVoucher.minOrderAmount);
        parcel.writeInt(discountVoucher.noExpiry);
        parcel.writeSerializable(discountVoucher.activeDate);

        // Same encoding for validProductGroups, whose present elements are written by
        // writeProductGroup.
        if (InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher, "validProductGroups") == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher,
                    "validProductGroups").size());
            for (ProductGroup productGroup : (List<ProductGroup>) InjectionUtil.getField(List.class, DiscountVoucher.class, discountVoucher, "validProductGroups")) {
                if (productGroup == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeProductGroup(productGroup, parcel, flags);
                }
            }
        }

        parcel.writeLong(discountVoucher.id);
        parcel.writeString(discountVoucher.fDiscountAmount);
        parcel.writeInt(discountVoucher.validForAllProducts);
        parcel.writeString(discountVoucher.voucherCode);
        parcel.writeString(discountVoucher.salesOrderNo);
    }

 /**
  * Writes a product in the order readProduct expects; related products are written by calling this
  * method again, so nested relateds go out to their full depth.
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
     // hasVariant becomes 1 or 0, which readProduct turns back into true only for 1.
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
         for (Product product2 : product.relateds) {
             if (product2 == null) {
                 parcel.writeInt(-1);
             } else {
                 parcel.writeInt(1);
                 writeProduct(product2, parcel, flags);
             }
         }
     }
     parcel.writeString(product.sku);
     parcel.writeString(product.condition_name);
     parcel.writeInt(product.trackInventory);
     parcel.writeString(product.currencyId);
     parcel.writeDouble(product.holdQty);
     parcel.writeString(product.productGroupName);
     parcel.writeDouble(product.weight);
     parcel.writeString(product.brand_name);
     parcel.writeLong(product.storeId);
     // Plain strings are written without per-element markers; writeString encodes null itself.
     if (product.variantTypes == null) {
         parcel.writeInt(-1);
     } else {
         parcel.writeInt(product.variantTypes.size());
         for (String variantType : product.variantTypes) {
             parcel.writeString(variantType);
         }
     }
     parcel.writeString(product.variantLabel);
     parcel.writeString(product.name);
     parcel.writeInt(product.isPreorder ? 1 : 0);
     if (product.variantsgroupsubsub == null) {
         parcel.writeInt(-1);
     } else {
         parcel.writeInt(product.variantsgroupsubsub.size());
         for (VariantGroup variantGroup2 : product.variantsgroupsubsub) {
             if (variantGroup2 == null) {
                 parcel.writeInt(-1);
             } else {
                 parcel.writeInt(1);
                 writeVariantGroup(variantGroup2, parcel, flags);
             }
         }
     }
     parcel.writeString(product.shareUrl);
     parcel.writeDouble(product.savePercent);
     // For this last list an early return replaces the else branch; nothing follows it, so the
     // bytes match the pattern of the other lists.
     if (product.variantsgroup == null) {
         parcel.writeInt(-1);
         return;
     }
     parcel.writeInt(product.variantsgroup.size());
     for (VariantGroup variantGroup3 : product.variantsgroup) {
         if (variantGroup3 == null) {
             parcel.writeInt(-1);
         } else {
             parcel.writeInt(1);
             writeVariantGroup(variantGroup3, parcel, flags);
         }
     }
 }

    /**
     * The nullable inStock is written as -1 alone when null, or as 1 followed by 1 or 0, the one-
     * or two-int shape readVariantGroup expects.
     */
    private void writeVariantGroup(VariantGroup variantGroup, Parcel parcel, int flags) {
        parcel.writeString(variantGroup.subgroup);
        parcel.writeString(variantGroup.name);
        parcel.writeDouble(variantGroup.stockQty);
        if (variantGroup.inStock == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(variantGroup.inStock.booleanValue() ? 1 : 0);
        }
        parcel.writeLong(variantGroup.id);
        parcel.writeString(variantGroup.group);
    }

 /**
  * Writes variant fields in readProductVariant's order; names go out as a count, or -1 for null,
  * then the strings.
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
         for (String variantName : productVariant.names) {
             parcel.writeString(variantName);
         }
     }
     parcel.writeString(productVariant.name);
     parcel.writeInt(productVariant.inStock ? 1 : 0);
     parcel.writeLong(productVariant.id);
     parcel.writeDouble(productVariant.savePercent);
     parcel.writeString(productVariant.sku);
     parcel.writeString(productVariant.currencyId);
 }

 private void writePhoto(Photo photo, Parcel parcel, int flags) {
     parcel.writeString(photo.url2);
     parcel.writeString(photo.url);
 }

 private void writeProductComboPivot(ProductComboPivot productComboPivot, Parcel parcel, int flags) {
     parcel.writeLong(productComboPivot.productId);
     parcel.writeLong(productComboPivot.productVariantId);
     parcel.writeDouble(productComboPivot.qty);
     parcel.writeString(productComboPivot.productVariantName);
     parcel.writeString(productComboPivot.productVariantSKU);
 }

    /**
     * Each ProductGroup field is fetched through InjectionUtil with the class matching its type
     * and written in the order readProductGroup assigns them.
     */
    private void writeProductGroup(ProductGroup productGroup, Parcel parcel, int flags) {
        parcel.writeInt(InjectionUtil.getField(int.class, ProductGroup.class, productGroup, "viewOrder"));
        parcel.writeString(InjectionUtil.getField(String.class, ProductGroup.class, productGroup, "extra"));
        parcel.writeString(InjectionUtil.getField(String.class, ProductGroup.class, productGroup, "name"));
        parcel.writeLong(InjectionUtil.getField(long.class, ProductGroup.class, productGroup, "id"));
        parcel.writeLong(InjectionUtil.getField(long.class, ProductGroup.class, productGroup, "storeId"));
        parcel.writeLong(InjectionUtil.getField(long.class, ProductGroup.class, productGroup, "parentId"));
    }

 /**
  * Returns 0, reporting no special objects such as file descriptors in the parcel.
  */
 public int describeContents() {
     return 0;
 }

    /**
     * Returns the wrapped voucher, either the one passed in or the one rebuilt from a parcel, or
     * null if a null was encoded.
     */
    public DiscountVoucher getParcel() {
        return this.discountVoucher;
    }
}
