/*
 * Builds CREATE TABLE statements as plain strings in two groups. The core group covers accounts,
 * data versions and type catalogs, and the gateway group's tables carry GwId, UserId or both.
 * Table names and varchar sizes are filled in with String.format. Nothing here executes SQL, and
 * no statement declares a foreign key, so the order callers run them in does not matter.
 */
package app.db;

import java.util.ArrayList;

public final class DatabaseSchema {

    /**
     * Returns a new list of seven statements on each call.
     */
    public static ArrayList<String> createCoreTables() {
        ArrayList<String> statements = new ArrayList<String>();
        // The byte and short casts only feed %d, so this statement gets varchar(30) for nickname
        // and varchar(20) for password.
        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, accid interger, account long, nickname varchar(%d), password varchar(%d), permission interger)",
            "ACCOUNT_TABLE", (byte)30, (byte)20));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, Version interger, Gw interger, Nv interger, NvPara interger, Gp interger, ChType interger, NvType interger, AbType interger, ChNv interger, NvAb interger, SubType interger)",
            "DATA_VERSION"));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, NvType short, Name varchar(%d), NvPp short, Icon varchar(%d), Hint varchar(%d), NvData long)",
            "NVTYPE_TABLE", (byte)20, (byte)20, (short)255));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, SubType short, Name varchar(%d), SubPp short, Cp long, Hint varchar(%d), Image varchar(%d))",
            "SUBTYPE_TABLE", (byte)20, (short)255, (short)255));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, AbType short, Min short, Max short, Pos short, Count short, Cp long, Name varchar(%d), Icon varchar(%d), Hint varchar(%d))",
            "ABTYPE_TABLE", (byte)20, (byte)20, (short)255));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, ChType short, NvType short, SubType short, Version short)",
            "CHNV_TABLE"));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, NvPp short, AbType short)",
            "NVAB_TABLE"));

        return statements;
    }

    /**
     * Returns a new list of six statements on each call.
     */
    public static ArrayList<String> createGatewayTables() {
        ArrayList<String> statements = new ArrayList<String>();
        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, GwId interger, GwCp varchar(%d), Pm short, PwId short)",
            "GWCP_TABLE", (short)312));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, GwId interger, NvId short, NvCp varchar(%d))",
            "NVCP_TABLE", (short)165));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, GwId interger, NvId short, CdType short, NvData long, Size short, CodeType short, Content varchar(%d))",
            "NVPARA_TABLE", (short)1020));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, GwId interger, NvId short, NvData long)",
            "NVDATA_TABLE"));

        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, UserId long, McmdId byte, GwId interger, McmdCp varchar(%d))",
            "MCMDCP_TABLE", (short)360));

        // 354 is passed as a plain int; %d formats it the same way as the cast sizes.
        statements.add(String.format(
            "create table %s (id integer primary key autoincrement, UserId long, AvId byte, AvCp varchar(%d))",
            "AVCP_TABLE", 354));

        return statements;
    }
}
