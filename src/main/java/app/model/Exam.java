/*
 * Carries one exam's name, times, paper and test counts, student list and an integer status code,
 * with string fields defaulting to empty or "0" text. getStudentNames joins the student list into
 * one display string for list rows.
 */
package app.model;

import core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Exam extends BaseModel {

    String name="";

    String startTime="";

    String endTime="";

    String testTime="";

    String testPapers="0";

    String students="";

    String summary="";

    String className="";

    String score="";

    String paperCount="0";


    List<Student> studentList=new ArrayList<>();

    public String getPaperCount() {
        return paperCount;
    }

    public void setPaperCount(String paperCount) {
        this.paperCount = paperCount;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    /**
     * Defaults to 1 rather than the int default of 0.
     */
    int testCount=1;

    public void setTestId(String testId) {
    }

    public String getTestTime(){
        return testTime;
    }

    public void setTestTime(String testTime){
        this.testTime=testTime;
    }

    /**
     * Defaults to 0; CourseAdapter reads the values 0 to 3 to choose button and label visibility.
     */
    int status;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String start) {
        this.startTime = start;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String end) {
        this.endTime = end;
    }

    public String getTestPapers() {
        return testPapers;
    }

    public void setTestPapers(String testPapers) {
        this.testPapers = testPapers;
    }

    public String getStudents() {
        return students;
    }

    public void setStudents(String students) {
        this.students = students;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returns the live list, so students added to it show up in getStudentNames.
     */
    public List<Student> getStudentList() {
        return studentList;
    }

    public String getName(){
        return  name;
    }

    public void setName(String name){
         this.name=name;
    }


    public int getStatus(){
        return status;
    }

    public void setStatus(int status){
        this.status=status;
    }

    /**
     * Appends each name followed by '、', then cuts the last character when that separator occurs.
     * Example: students A and B give "A、B、" and then "A、B". An empty or null list yields an empty
     * string.
     */
    public String getStudentNames(){
        if(studentList!=null){
            String stuNames="";
            for(Student student : studentList){
                stuNames+=student.getName()+"、";
            }
            if(stuNames.length()>0){
                stuNames=stuNames.substring(0,stuNames.lastIndexOf('、')!=-1?stuNames.length()-1:stuNames.length());
            }
            return stuNames;
        }
        return "";
    }
}
