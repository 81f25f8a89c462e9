/*
 * Models a package listing: a title, a description, and a PackageDataBean holding four lists of
 * course packages. The whole tree crosses an Android Parcel in layers. TigPackages writes its two
 * strings and then the nested bean, the bean writes its four lists, and each list element writes
 * itself and is rebuilt through its own class's CREATOR. Each of the four element classes extends
 * PackageInf and adds only parcel code and a CREATOR, so every list comes back holding instances
 * of its own subclass. Read and write order must stay mirrored at every level.
 */
package com.syvotix.ieltsatoefl.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the protected Parcel constructor is declared, so Java generates no no-arg constructor for
 * this class.
 */
public class TigPackages implements Parcelable {

    public String title;
    public String description;
    public PackageDataBean packageData;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the bean's class name before its contents, which lets
     * TigPackages(Parcel) find PackageDataBean.CREATOR when reading. The flags are passed down
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeParcelable(this.packageData, flags);
    }

    /**
     * Reads in exactly the written order: title, description, then the bean. PackageDataBean's
     * class loader is passed so Parcel can load that nested class by name when it resolves the
     * CREATOR.
     */
    protected TigPackages(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.packageData = in.readParcelable(PackageDataBean.class.getClassLoader());
    }

    /**
     * Parcel finds this static field by the name CREATOR and uses it to rebuild TigPackages
     * objects and arrays of them.
     */
    public static final Parcelable.Creator<TigPackages> CREATOR = new Parcelable.Creator<TigPackages>() {
        @Override
        public TigPackages createFromParcel(Parcel source) {
            return new TigPackages(source);
        }

        @Override
        public TigPackages[] newArray(int size) {
            return new TigPackages[size];
        }
    };

    /**
     * Groups course packages into four lists, each with its own element subclass of PackageInf.
     * The lists are parcelled with writeList, which writes each element as a tagged value together
     * with its class name, so each element class must be Parcelable with its own CREATOR.
     */
    public static class PackageDataBean implements Parcelable {
        public List<ExaminerBean> Examiner;
        public List<ProfessorBean> Professor;
        public List<ProfessionalBean> Professional;
        public List<FamousBean> Famous;

        /**
         * Leaves all four lists null until they are assigned.
         */
        public PackageDataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the lists in Examiner, Professor, Professional, Famous order, and
         * PackageDataBean(Parcel) relies on that sequence. Each element's own class name is
         * stored, so a plain PackageInf placed in one of these lists would come back as PackageInf
         * rather than as the list's subclass.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(this.Examiner);
            dest.writeList(this.Professor);
            dest.writeList(this.Professional);
            dest.writeList(this.Famous);
        }

        /**
         * Each field gets a fresh ArrayList before readList appends into it, so none of the four
         * lists is null after unparcelling. For example, a list written with three elements comes
         * back as a new ArrayList holding three instances of that element class. The class loader
         * passed for each list lets Parcel load the nested element class and find its CREATOR.
         */
        protected PackageDataBean(Parcel in) {
            this.Examiner = new ArrayList<ExaminerBean>();
            in.readList(this.Examiner, ExaminerBean.class.getClassLoader());
            this.Professor = new ArrayList<ProfessorBean>();
            in.readList(this.Professor, ProfessorBean.class.getClassLoader());
            this.Professional = new ArrayList<ProfessionalBean>();
            in.readList(this.Professional, ProfessionalBean.class.getClassLoader());
            this.Famous = new ArrayList<FamousBean>();
            in.readList(this.Famous, FamousBean.class.getClassLoader());
        }

        /**
         * Used by TigPackages(Parcel) through readParcelable to rebuild the bean and arrays of it.
         */
        public static final Parcelable.Creator<PackageDataBean> CREATOR = new Parcelable.Creator<PackageDataBean>() {
            @Override
            public PackageDataBean createFromParcel(Parcel source) {
                return new PackageDataBean(source);
            }

            @Override
            public PackageDataBean[] newArray(int size) {
                return new PackageDataBean[size];
            }
        };

        /**
         * Adds no fields to PackageInf. What it adds is its own CREATOR, so entries of the
         * Examiner list are rebuilt as ExaminerBean.
         */
        public static class ExaminerBean extends PackageInf implements Parcelable {
            public ExaminerBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Same sequence as PackageInf.writeToParcel and ExaminerBean(Parcel): ID as an int,
             * then the eight strings in declaration order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.ID);
                dest.writeString(this.CourseType);
                dest.writeString(this.TeacherType);
                dest.writeString(this.CourseTitle);
                dest.writeString(this.CourseQuantity);
                dest.writeString(this.EffectiveMonths);
                dest.writeString(this.AveragePrice);
                dest.writeString(this.Price);
                dest.writeString(this.SavePrice);
            }

            /**
             * PackageInf() runs implicitly first; then every field is overwritten from the Parcel
             * in the order written.
             */
            protected ExaminerBean(Parcel in) {
                this.ID = in.readInt();
                this.CourseType = in.readString();
                this.TeacherType = in.readString();
                this.CourseTitle = in.readString();
                this.CourseQuantity = in.readString();
                this.EffectiveMonths = in.readString();
                this.AveragePrice = in.readString();
                this.Price = in.readString();
                this.SavePrice = in.readString();
            }

            /**
             * Parcel looks this field up by name on the concrete class, so it hides
             * PackageInf.CREATOR and yields ExaminerBean instances rather than PackageInf ones.
             */
            public static final Creator<ExaminerBean> CREATOR = new Creator<ExaminerBean>() {
                @Override
                public ExaminerBean createFromParcel(Parcel source) {
                    return new ExaminerBean(source);
                }

                @Override
                public ExaminerBean[] newArray(int size) {
                    return new ExaminerBean[size];
                }
            };
        }

        /**
         * Same structure as ExaminerBean, for the Professor list. Its parcel order must stay in
         * step with PackageInf in the same way.
         */
        public static class ProfessorBean extends PackageInf implements Parcelable {
            public ProfessorBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * If PackageInf gains a field, this copy of the sequence must gain it too, or the
             * field is dropped for ProfessorBean.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.ID);
                dest.writeString(this.CourseType);
                dest.writeString(this.TeacherType);
                dest.writeString(this.CourseTitle);
                dest.writeString(this.CourseQuantity);
                dest.writeString(this.EffectiveMonths);
                dest.writeString(this.AveragePrice);
                dest.writeString(this.Price);
                dest.writeString(this.SavePrice);
            }

            /**
             * ID is read first as an int; reading any string before it would shift every value
             * that follows.
             */
            protected ProfessorBean(Parcel in) {
                this.ID = in.readInt();
                this.CourseType = in.readString();
                this.TeacherType = in.readString();
                this.CourseTitle = in.readString();
                this.CourseQuantity = in.readString();
                this.EffectiveMonths = in.readString();
                this.AveragePrice = in.readString();
                this.Price = in.readString();
                this.SavePrice = in.readString();
            }

            /**
             * Hides PackageInf.CREATOR, so entries of the Professor list come back as
             * ProfessorBean.
             */
            public static final Creator<ProfessorBean> CREATOR = new Creator<ProfessorBean>() {
                @Override
                public ProfessorBean createFromParcel(Parcel source) {
                    return new ProfessorBean(source);
                }

                @Override
                public ProfessorBean[] newArray(int size) {
                    return new ProfessorBean[size];
                }
            };
        }

        /**
         * Same structure as ExaminerBean, for the Professional list. It holds no state beyond the
         * inherited fields.
         */
        public static class ProfessionalBean extends PackageInf implements Parcelable {
            public ProfessionalBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Mirrors ProfessionalBean(Parcel) field for field: the int ID first, then the eight
             * inherited strings in declaration order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.ID);
                dest.writeString(this.CourseType);
                dest.writeString(this.TeacherType);
                dest.writeString(this.CourseTitle);
                dest.writeString(this.CourseQuantity);
                dest.writeString(this.EffectiveMonths);
                dest.writeString(this.AveragePrice);
                dest.writeString(this.Price);
                dest.writeString(this.SavePrice);
            }

            /**
             * PackageInf() runs implicitly first, leaving defaults that these reads then replace.
             */
            protected ProfessionalBean(Parcel in) {
                this.ID = in.readInt();
                this.CourseType = in.readString();
                this.TeacherType = in.readString();
                this.CourseTitle = in.readString();
                this.CourseQuantity = in.readString();
                this.EffectiveMonths = in.readString();
                this.AveragePrice = in.readString();
                this.Price = in.readString();
                this.SavePrice = in.readString();
            }

            /**
             * Parcel resolves this by name on ProfessionalBean, so the Professional list is
             * rebuilt with this subclass.
             */
            public static final Creator<ProfessionalBean> CREATOR = new Creator<ProfessionalBean>() {
                @Override
                public ProfessionalBean createFromParcel(Parcel source) {
                    return new ProfessionalBean(source);
                }

                @Override
                public ProfessionalBean[] newArray(int size) {
                    return new ProfessionalBean[size];
                }
            };
        }

        /**
         * Unlike the other three element classes, it declares no public no-arg constructor.
         * Because the Parcel constructor is declared, Java generates none, so a FamousBean can
         * only be built through the protected FamousBean(Parcel).
         */
        public static class FamousBean extends PackageInf implements Parcelable {
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Same layout as the other beans and PackageInf: the int ID, then the eight strings.
             * All four copies must change together.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.ID);
                dest.writeString(this.CourseType);
                dest.writeString(this.TeacherType);
                dest.writeString(this.CourseTitle);
                dest.writeString(this.CourseQuantity);
                dest.writeString(this.EffectiveMonths);
                dest.writeString(this.AveragePrice);
                dest.writeString(this.Price);
                dest.writeString(this.SavePrice);
            }

            /**
             * Reads back exactly what writeToParcel wrote, in the same order.
             */
            protected FamousBean(Parcel in) {
                this.ID = in.readInt();
                this.CourseType = in.readString();
                this.TeacherType = in.readString();
                this.CourseTitle = in.readString();
                this.CourseQuantity = in.readString();
                this.EffectiveMonths = in.readString();
                this.AveragePrice = in.readString();
                this.Price = in.readString();
                this.SavePrice = in.readString();
            }

            /**
             * Hides PackageInf.CREATOR, so entries of the Famous list are rebuilt as FamousBean.
             */
            public static final Creator<FamousBean> CREATOR = new Creator<FamousBean>() {
                @Override
                public FamousBean createFromParcel(Parcel source) {
                    return new FamousBean(source);
                }

                @Override
                public FamousBean[] newArray(int size) {
                    return new FamousBean[size];
                }
            };
        }
    }
}
