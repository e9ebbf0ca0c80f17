package companyserver;

/** One stored procedure of the company server's replacement: its answer to a call, as text. */
@FunctionalInterface
public interface Procedure {
    String run(Call c) throws Exception;
}
